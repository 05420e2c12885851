// Stand-in for the Kalle HTTP library (com.yanzhenjie.kalle): the members the app calls, doing real HTTP
// over java.net.HttpURLConnection.
package com.yanzhenjie.kalle

import com.yanzhenjie.kalle.connect.Interceptor
import com.yanzhenjie.kalle.connect.http.Chain
import com.yanzhenjie.kalle.simple.Converter
import com.yanzhenjie.kalle.simple.Result
import com.yanzhenjie.kalle.simple.SimpleBodyRequest
import com.yanzhenjie.kalle.simple.SimpleUrlRequest
import java.io.File
import java.io.OutputStream
import java.net.URLConnection
import java.net.URLEncoder

object Kalle {

    internal var config = KalleConfig()

    fun get(url: String): SimpleUrlRequest.Api = SimpleUrlRequest.Api(url)

    fun post(url: String): SimpleBodyRequest.Api = SimpleBodyRequest.Api(url)

    /**
     * Runs [request] through the configured interceptors (the last link makes the HTTP call), then lets the
     * configured converter fill the result.
     */
    internal fun <S, F> perform(request: Request, succeed: Class<S>, failed: Class<F>): Result<S, F> {
        val response = Chain(config.interceptors, 0, request).proceed(request)
        val result = Result<S, F>()
        config.converter?.convert(succeed, failed, request, response, result)
        return result
    }
}

/**
 * The converter and interceptors every request uses; filled by the app at start-up.
 */
class KalleConfig {
    internal var converter: Converter? = null
    internal val interceptors = mutableListOf<Interceptor>()

    fun converter(converter: Converter) {
        this.converter = converter
    }

    fun addInterceptor(interceptor: Interceptor) {
        interceptors += interceptor
    }
}

enum class RequestMethod { GET, POST }

/**
 * Header names and values; [add] sets a header.
 */
class Headers {
    private val map = LinkedHashMap<String, String>()

    val entries: Set<Map.Entry<String, String>>
        get() = map.entries

    /**
     * A second value for the same name replaces the first here. Kalle's own Headers keeps several
     * values under one name, and set is what replaces them.
     */
    fun add(key: String, value: String) {
        map[key] = value
    }
}

class Request internal constructor(
    private val url: String,
    private val method: RequestMethod,
    private val body: RequestBody?
) {
    private val headers = Headers()

    fun url(): String = url

    fun method(): RequestMethod = method

    fun body(): RequestBody? = body

    fun headers(): Headers = headers
}

abstract class RequestBody internal constructor() {
    internal abstract val contentType: String
    internal abstract fun writeTo(out: OutputStream)
}

/**
 * A JSON request body (application/json, UTF-8).
 */
class JsonBody(private val json: String) : RequestBody() {
    override val contentType = "application/json; charset=utf-8"
    override fun writeTo(out: OutputStream) = out.write(json.toByteArray())
    override fun toString() = json
}

/**
 * The param pairs as application/x-www-form-urlencoded (UTF-8).
 */
internal class FormBody(params: List<Pair<String, String>>) : RequestBody() {
    private val text = params.joinToString("&") { (k, v) -> URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8") }
    override val contentType = "application/x-www-form-urlencoded; charset=utf-8"
    override fun writeTo(out: OutputStream) = out.write(text.toByteArray())
    override fun toString() = text
}

/**
 * multipart/form-data: one text part per param, one part per file under its name.
 */
internal class MultipartBody(
    private val params: List<Pair<String, String>>,
    private val files: List<Pair<String, File>>
) : RequestBody() {
    private val boundary = "----KalleBoundary" + System.nanoTime()
    override val contentType = "multipart/form-data; boundary=$boundary"

    override fun writeTo(out: OutputStream) {
        for ((name, value) in params) {
            out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        for ((name, file) in files) {
            val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            out.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${file.name}\"\r\n" +
                    "Content-Type: $type\r\n\r\n").toByteArray())
            file.inputStream().use { it.copyTo(out) }
            out.write("\r\n".toByteArray())
        }
        out.write("--$boundary--\r\n".toByteArray())
    }

    override fun toString() = "multipart: " + params.joinToString() + files.joinToString { (k, f) -> "$k=${f.name}" }
}

class ResponseBody internal constructor(private val text: String) {
    fun string(): String = text
}

class Response internal constructor(
    private val code: Int,
    private val headers: Headers,
    private val body: ResponseBody
) {
    fun code(): Int = code

    fun headers(): Headers = headers

    fun body(): ResponseBody = body
}
