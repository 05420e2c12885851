/*
 * Turns a parameter map into a Gson JSON body and attaches it to a Kalle request, as a setup
 * callback.
 */
package com.eltalix.yitui.ui.login

import com.google.gson.Gson
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.simple.SimpleBodyRequest

internal class WxLoginBody(private val params:Map<*,*>):  (SimpleBodyRequest.Api) -> Unit{
    override fun invoke(request: SimpleBodyRequest.Api) {
        request.body(JsonBody(Gson().toJson(params)))
    }
}
