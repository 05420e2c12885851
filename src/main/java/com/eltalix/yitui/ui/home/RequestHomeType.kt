/*
 * Fetches the home category data with a GET request and returns the parsed HomeTypeModel, or
 * throws the ResponseException carried by the failure.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.dslitem.HomeTypeModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

internal fun requestHomeType(
    absolutePath: Boolean,
    path: String,
    tag: Any?,
    cache: CacheMode,
    block: (SimpleUrlRequest.Api.() -> Unit)?
): HomeTypeModel {
    // The cache key ignores the host, so the same relative path shares one cache entry across
    // hosts.
    val req = Kalle.get(if (absolutePath) path else NetConfig.host + path).tag(tag).cacheKey(path).cacheMode(cache)
    block?.invoke(req)
    val response = req.perform<HomeTypeModel, ResponseException>(HomeTypeModel::class.java, ResponseException::class.java)
    // A failed response never returns; its failure object is cast to ResponseException and thrown.
    if (response.isSucceed) return response.success!!
    else throw response.failure as ResponseException
}
