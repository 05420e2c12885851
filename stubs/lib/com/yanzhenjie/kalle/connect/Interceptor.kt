// Stand-in for the Kalle HTTP library (com.yanzhenjie.kalle.connect): the interceptor the app implements.
package com.yanzhenjie.kalle.connect

import com.yanzhenjie.kalle.Response
import com.yanzhenjie.kalle.connect.http.Chain

interface Interceptor {
    fun intercept(chain: Chain): Response
}
