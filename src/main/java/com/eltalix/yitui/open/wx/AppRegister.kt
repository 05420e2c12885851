/*
 * Registers WxOpenUtil.APP_ID with WeChat each time this receiver gets a broadcast, whatever the
 * intent holds.
 */
package com.eltalix.yitui.open.wx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 广播监听app注册微信，在app开启的时候要把app和微信注册成功
 */
class AppRegister:BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        // The app id is left null here and supplied through registerApp instead.
        val msgApi = WXAPIFactory.createWXAPI(context, null, false)
        msgApi.registerApp(WxOpenUtil.APP_ID)
    }
}
