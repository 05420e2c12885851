// Stand-in for the Kalle HTTP library (com.yanzhenjie.kalle.simple): request builders, the converter and
// the result the app uses.
package com.yanzhenjie.kalle.simple

import com.yanzhenjie.kalle.FormBody
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.MultipartBody
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.RequestMethod
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.simple.cache.CacheMode
import java.io.File
import java.lang.reflect.Type

/**
 * Turns the response into the result's success or failure.
 */
interface Converter {
    fun <S, F> convert(succeed: Type, failed: Type, request: Request, response: Response, result: Result<S, F>)
}

class Result<S, F> internal constructor() {
    private var succeed = false
    private var mSuccess: S? = null
    private var mFailure: F? = null

    val isSucceed: Boolean
        get() = succeed

    val success: S?
        get() = mSuccess

    val failure: F?
        get() = mFailure

    fun setSuccess(success: S) {
        mSuccess = success
        succeed = true
    }

    fun setFailure(failure: F) {
        mFailure = failure
        succeed = false
    }
}

object SimpleUrlRequest {

    /**
     * A GET request. Tag, cache key and cache mode are accepted; nothing is cached here.
     */
    class Api internal constructor(private val url: String) {
        fun tag(tag: Any?): Api = this

        fun cacheKey(key: String): Api = this

        fun cacheMode(mode: CacheMode?): Api = this

        /** Sends the request synchronously. */
        fun <S, F> perform(succeed: Class<S>, failed: Class<F>): Result<S, F> =
            Kalle.perform(Request(url, RequestMethod.GET, null), succeed, failed)
    }
}

object SimpleBodyRequest {

    /**
     * A POST request: a JSON body if one is set, else multipart when files were added, else a form of the params.
     * Tag, cache key and cache mode are accepted; nothing is cached here.
     */
    class Api internal constructor(private val url: String) {
        private val params = mutableListOf<Pair<String, String>>()
        private val files = mutableListOf<Pair<String, File>>()
        private var body: JsonBody? = null

        fun tag(tag: Any?): Api = this

        fun cacheKey(key: String): Api = this

        fun cacheMode(mode: CacheMode?): Api = this

        fun param(key: String, value: String): Api = apply { params += key to value }

        fun body(body: JsonBody): Api = apply { this.body = body }

        /** Adds one multipart part per non-null file, all under [key]. */
        fun files(key: String, files: List<File?>): Api = apply { files.forEach { if (it != null) this.files += key to it } }

        /** Sends the request synchronously. */
        fun <S, F> perform(succeed: Class<S>, failed: Class<F>): Result<S, F> {
            val requestBody = body ?: if (files.isNotEmpty()) MultipartBody(params, files) else FormBody(params)
            return Kalle.perform(Request(url, RequestMethod.POST, requestBody), succeed, failed)
        }
    }
}
