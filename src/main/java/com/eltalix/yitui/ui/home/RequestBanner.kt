/*
 * Fetches banner data with a GET request and returns the parsed BannerModel, or throws the
 * ResponseException carried by the failure.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.model.BannerModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

internal fun requestBanner(
    absolutePath: Boolean,
    path: String,
    tag: Any?,
    cache: CacheMode,
    block: (SimpleUrlRequest.Api.() -> Unit)?
): BannerModel {
    // A relative path gets NetConfig.host prefixed, but the cache key is always the path as passed
    // in.
    val req = Kalle.get(if (absolutePath) path else NetConfig.host + path).tag(tag).cacheKey(path).cacheMode(cache)
    // Runs after the defaults are set, so block may change them before the request is performed.
    block?.invoke(req)
    val response = req.perform<BannerModel, ResponseException>(BannerModel::class.java, ResponseException::class.java)
    if (response.isSucceed) return response.success!!
    else throw response.failure as ResponseException
}
