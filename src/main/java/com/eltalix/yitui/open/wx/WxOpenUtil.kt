/*
 * Holds the WeChat app id and sends a WeChat login authorization request. The state tag goes out
 * with the request so the reply can be matched to it.
 */
package com.eltalix.yitui.open.wx

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxOpenUtil {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    const val AUTH_STATE = "wx_auth_state"

    /**
     * 微信发送请求到微信，请求能力
     */
    fun authReq(context: Context) {
        // A new API object is made on each call, with the app id passed directly.
        val api = WXAPIFactory.createWXAPI(context, APP_ID)
        val req = SendAuth.Req()
        req.scope =
            "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact"
        req.state = AUTH_STATE
        api.sendReq(req)
    }
}
