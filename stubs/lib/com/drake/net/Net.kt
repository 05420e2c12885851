// Stand-in for the Net library (com.drake.net): set-up and the coroutine requests, on top of Kalle.
package com.drake.net

import android.app.Application
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.drake.net.error.ResponseException
import com.drake.net.scope.AndroidScope
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.KalleConfig
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

object NetConfig {
    /** The server every relative path is resolved against. */
    var host: String = ""

    /** The application, for the toast of a failure that no catch takes. */
    internal var app: Application? = null

    internal var onDialog: ((AndroidScope, FragmentActivity) -> Dialog)? = null
}

/**
 * Sets the server [host] and the converter, interceptors and loading dialog of every request.
 */
fun Application.initNet(host: String, config: KalleConfig.() -> Unit = {}) {
    NetConfig.host = host
    NetConfig.app = this
    Kalle.config = KalleConfig().apply(config)
}

/** The dialog scopeDialog shows while its block runs. */
fun KalleConfig.onDialog(block: (AndroidScope, FragmentActivity) -> Dialog) {
    NetConfig.onDialog = block
}

/** host + [path], unless [path] is already an absolute http(s) address. */
@PublishedApi
internal fun netUrl(path: String): String =
    if (path.startsWith("http://") || path.startsWith("https://")) path else NetConfig.host + path

/**
 * GET [path] on the IO dispatcher: the converted success, or the failure thrown.
 */
inline fun <reified M> CoroutineScope.get(
    path: String,
    cache: CacheMode = CacheMode.HTTP,
    noinline block: (SimpleUrlRequest.Api.() -> Unit)? = null
): Deferred<M> = async(Dispatchers.IO) {
    val request = Kalle.get(netUrl(path)).tag(null).cacheKey(path).cacheMode(cache)
    block?.invoke(request)
    val result = request.perform(M::class.java, ResponseException::class.java)
    if (result.isSucceed) result.success!! else throw result.failure as ResponseException
}

inline fun <reified M> CoroutineScope.Get(
    path: String,
    cache: CacheMode = CacheMode.HTTP,
    noinline block: (SimpleUrlRequest.Api.() -> Unit)? = null
): Deferred<M> = get(path, cache, block)

/**
 * POST [path] on the IO dispatcher: the converted success, or the failure thrown.
 */
inline fun <reified M> CoroutineScope.post(
    path: String,
    cache: CacheMode = CacheMode.HTTP,
    noinline block: (SimpleBodyRequest.Api.() -> Unit)? = null
): Deferred<M> = async(Dispatchers.IO) {
    val request = Kalle.post(netUrl(path)).tag(null).cacheKey(path).cacheMode(cache)
    block?.invoke(request)
    val result = request.perform(M::class.java, ResponseException::class.java)
    if (result.isSucceed) result.success!! else throw result.failure as ResponseException
}

inline fun <reified M> CoroutineScope.Post(
    path: String,
    cache: CacheMode = CacheMode.HTTP,
    noinline block: (SimpleBodyRequest.Api.() -> Unit)? = null
): Deferred<M> = post(path, cache, block)
