// Stand-in for the Kalle HTTP library (com.yanzhenjie.kalle.connect.http): the interceptor chain, whose
// last link makes the HTTP call over java.net.HttpURLConnection.
package com.yanzhenjie.kalle.connect.http

import com.yanzhenjie.kalle.Headers
import com.yanzhenjie.kalle.Request
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.ResponseBody
import com.yanzhenjie.kalle.connect.Interceptor
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

class Chain internal constructor(
    private val interceptors: List<Interceptor>,
    private val index: Int,
    private val request: Request
) {
    fun request(): Request = request

    /**
     * Hands [request] to the next interceptor, or after the last one sends it.
     */
    fun proceed(request: Request): Response =
        if (index < interceptors.size) interceptors[index].intercept(Chain(interceptors, index + 1, request))
        else call(request)

    private fun call(request: Request): Response {
        // non-ASCII path segments (a mini-program's name) are percent-encoded
        val connection = URL(URI(request.url()).toASCIIString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method().name
            for ((key, value) in request.headers().entries) connection.setRequestProperty(key, value)
            request.body()?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", body.contentType)
                connection.outputStream.use { body.writeTo(it) }
            }
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            val headers = Headers()
            for ((key, values) in connection.headerFields) {
                if (key != null) headers.add(key, values.joinToString(", "))
            }
            return Response(code, headers, ResponseBody(text))
        } finally {
            connection.disconnect()
        }
    }
}
