// Stand-in for the Kalle HTTP library (com.yanzhenjie.kalle.simple.cache): the cache mode the app names.
// HTTP leaves caching to the server's answer; this stand-in keeps no cache of its own.
package com.yanzhenjie.kalle.simple.cache

enum class CacheMode { HTTP }
