/*
 * Receives a broadcast and forwards a bare signal to observers through LiveBus. The intent is
 * never read, so any broadcast this receiver gets produces the same event.
 */
package com.eltalix.yitui.open

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bytedance.sdk.open.aweme.share.Share
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.LogUtils

/**
 * 抖音授权及分享结果回掉广播接收 *
 *
 * 1.Douyin授权、视频分享及验证等结果目前采用广播形式，需应用注册广播接收，不然收不到抖音的请求。
 */
class DouYinRegister : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.i(msg = "接收到留在抖音广播")
        // Observers of the DOU_YIN_SHARE_VIDEO channel always get null, never a parsed
        // Share.Response.
        LiveBus.getInstance().with(DouYinOpenUtil.DOU_YIN_SHARE_VIDEO, Share.Response::class.java)
            .postValue(null)
    }
}
