package com.eltalix.yitui.ui.me

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

/**
 * Posts to [sUrl] (prefixed with the configured host unless [absolute]) and returns the body as a string,
 * throwing the [ResponseException] when the request fails.
 */
suspend fun postRequest(
    absolute: Boolean = false,
    sUrl: String,
    tag: Any? = null,
    cache: CacheMode,
    block: (SimpleBodyRequest.Api.() -> Unit)? = null
): String {
    val url = if (absolute) sUrl else NetConfig.host + sUrl
    // The cache key is the bare sUrl without the host prefix, so the same path shares cache
    // entries across hosts.
    val request = Kalle.post(url)
        .tag(tag)
        .cacheKey(sUrl)
        .cacheMode(cache)

    val result = if (block == null) {
        request.perform<String, ResponseException>(String::class.java, ResponseException::class.java)
    } else {
        // The caller's block must run before perform, so that any body or parameters it sets are
        // sent.
        block.invoke(request)
        request.perform<String, ResponseException>(String::class.java, ResponseException::class.java)
    }

    return if (result.isSucceed) {
        result.success!!
    } else {
        throw result.failure as ResponseException
    }
}
