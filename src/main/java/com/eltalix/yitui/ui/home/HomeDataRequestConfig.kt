/*
 * Request-configuring block that serializes the params map with Gson and sets it as the request's
 * JSON body.
 */
package com.eltalix.yitui.ui.home

import com.google.gson.Gson
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.simple.SimpleBodyRequest

class HomeDataRequestConfig(private val params: Map<*, *>) :
    (SimpleBodyRequest.Api) -> Unit {
    override fun invoke(request: SimpleBodyRequest.Api) {
        request.body(JsonBody(Gson().toJson(params)))
    }
}
