/*
 * Performs a Kalle POST and returns the parsed LoginModel, or throws the failure as
 * ResponseException. An optional setup callback, such as WxLoginBody, can add the body to the
 * request before it is sent.
 */
package com.eltalix.yitui.ui.login

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.model.LoginModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

inline fun wxLoginPost(
    isAbsoluteUrl: Boolean = false,
    url: String,
    tag: Any? = null,
    cacheMode: CacheMode,
    noinline setup: ((SimpleBodyRequest.Api)->Unit)? = null
): LoginModel {
    // Relative urls get NetConfig.host prepended, but the cache key stays the raw url argument.
    val api = Kalle.post(if (isAbsoluteUrl) url else NetConfig.host + url)
        .tag(tag)
        .cacheKey(url)
        .cacheMode(cacheMode)

    setup?.invoke(api)

    val result = api.perform<LoginModel, ResponseException>(LoginModel::class.java, ResponseException::class.java)
    if (result.isSucceed) {
        return result.success!!
    } else {
        throw result.failure as ResponseException
    }
}
