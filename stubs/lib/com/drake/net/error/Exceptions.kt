// Stand-in for the Net library (com.drake.net.error): the failures the app's converter raises.
package com.drake.net.error

import com.yanzhenjie.kalle.Request

/** The server refused the request; [msg] is its message. */
class ResponseException(val code: Int, val msg: String, val request: Request) : Exception(msg)

/** An HTTP 4xx answer. */
class RequestParamsException(val code: Int, val request: Request) : Exception("HTTP $code")

/** An HTTP 5xx answer. */
class ServerResponseException(val code: Int, val request: Request) : Exception("HTTP $code")
