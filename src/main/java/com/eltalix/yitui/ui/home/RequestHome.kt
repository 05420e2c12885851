/*
 * Fetches the home page data with a GET request and returns the parsed HomeModel, or throws the
 * ResponseException carried by the failure.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.eltalix.yitui.model.HomeModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode

/**
 * 首页
 */
internal fun requestHome(
    absolutePath: Boolean,
    path: String,
    tag: Any?,
    cache: CacheMode,
    block: (SimpleUrlRequest.Api.() -> Unit)?
): HomeModel {
    // The host is skipped only when absolutePath is true; tag and cache mode come straight from
    // the caller.
    val req = Kalle.get(if (absolutePath) path else NetConfig.host + path).tag(tag).cacheKey(path).cacheMode(cache)
    block?.invoke(req)
    // The two classes tell perform which type to parse a success into and which type to parse an
    // error into.
    val response = req.perform<HomeModel, ResponseException>(HomeModel::class.java, ResponseException::class.java)
    if (response.isSucceed) return response.success!!
    else throw response.failure as ResponseException
}
