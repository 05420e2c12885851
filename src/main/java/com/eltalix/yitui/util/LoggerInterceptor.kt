/*
 * Adds a token header read from the app's stored preferences to every Kalle request. When enabled,
 * it logs the request's URL, method and headers, with the token masked, and its body for non-GET
 * methods. It then logs the response's code and headers around chain.proceed. When disabled, it
 * only adds the header and proceeds.
 */
package com.eltalix.yitui.util

import android.util.Log

import com.angcyo.dsladapter.className
import com.eltalix.yitui.MyApp
import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.connect.Interceptor
import com.yanzhenjie.kalle.connect.http.Chain

import java.io.IOException

class LoggerInterceptor(
    /**
     * The params tag.
     */
    private var mTag: String,
    /**
     * The params isEnable.
     */
    private var isEnable: Boolean
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {
        val request = chain.request()
        //添加 token 请求头
        request.headers().add("token", MyApp.app.getSpValue(MyApp.token, String.className()))
        if (isEnable) {
            Log.i(mTag, "Print Request.")
            // GET requests are logged without a body.
            if (request.method().name != "GET") {
                Log.i(mTag, String.format("Body: %1\$s.", request.body()))
            }
            Log.i(mTag, String.format("Url: %1\$s.", request.url().toString()))
            Log.i(mTag, String.format("Method: %1\$s.", request.method().name))
            for (entry in request.headers().entries) {
                val key = entry.key
                // the token header is not written to the log
                val value = if ("token".equals(key, true)) "***" else entry.value
                Log.i(mTag, String.format("%1\$s: %2\$s.", key, value))
            }
            // Only the response code and headers are logged. The body is not read, so it stays
            // untouched for the caller.
            val response = chain.proceed(request)
            Log.i(mTag, "Print Response.")
            Log.i(mTag, String.format("Code: %1\$d", response.code()))
            for (entry in response.headers().entries) {
                val key = entry.key
                val value = entry.value
                Log.i(mTag, String.format("%1\$s: %2\$s.", key, value))
            }
            return response
        }
        return chain.proceed(request)
    }

}
