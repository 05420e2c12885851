/*
 * Fetches the DouYin data with a GET request and returns the parsed DouYinModel, or throws the
 * ResponseException carried by the failure.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.model.DouYinModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

/**
 * 抖音
 */
internal fun requestDouYin(
    absolutePath: Boolean,
    path: String,
    tag: Any?,
    cache: CacheMode,
    block: (SimpleUrlRequest.Api.() -> Unit)?
): DouYinModel {
    // For example, path "a/b" with absolutePath false requests NetConfig.host + "a/b" but caches
    // under "a/b".
    val req = Kalle.get(if (absolutePath) path else NetConfig.host + path).tag(tag).cacheKey(path).cacheMode(cache)
    block?.invoke(req)
    val response = req.perform<DouYinModel, ResponseException>(DouYinModel::class.java, ResponseException::class.java)
    // success is asserted non-null on a successful response; otherwise failure is cast to
    // ResponseException and thrown.
    if (response.isSucceed) return response.success!!
    else throw response.failure as ResponseException
}
