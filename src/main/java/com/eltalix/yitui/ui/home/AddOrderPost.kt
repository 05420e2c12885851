/*
 * Sends a POST request through Kalle and returns the parsed AddOrderModel, or throws the parsed
 * ResponseException when the call fails; an optional block, such as HomeDataRequestConfig,
 * customizes the request before it is performed.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.model.AddOrderModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

suspend fun postAddOrder(
    isAbsolutePath: Boolean,
    path: String,
    tag: Any?,
    cacheMode: CacheMode?,
    requestBlock: ((SimpleBodyRequest.Api) -> Unit)?
): AddOrderModel {
    // Relative paths are prefixed with NetConfig.host, but the cache key is always the unprefixed
    // path as given.
    val simpleBodyRequest = Kalle.post(if (isAbsolutePath) path else NetConfig.host + path)
        .tag(tag)
        .cacheKey(path)
        .cacheMode(cacheMode)

    requestBlock?.invoke(simpleBodyRequest)

    val response = simpleBodyRequest
        .perform<AddOrderModel, ResponseException>(AddOrderModel::class.java, ResponseException::class.java)

    return if (response.isSucceed) {
        response.success!!
    } else {
        throw response.failure as ResponseException
    }
}
