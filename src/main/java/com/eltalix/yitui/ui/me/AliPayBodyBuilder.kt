/*
 * Serializes the given map to JSON with Gson and sets it as the body of a Kalle request.
 */
package com.eltalix.yitui.ui.me

import com.google.gson.Gson
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.simple.SimpleBodyRequest

internal class AliPayBodyBuilder(private val params: Map<*, *>) :
    (SimpleBodyRequest.Api) -> Unit {
    override fun invoke(api: SimpleBodyRequest.Api) {
        api.body(JsonBody(Gson().toJson(params)))
    }
}
