/*
 * Handles results sent back by the Douyin open SDK: onCreate creates the API and passes the
 * launching intent to handleIntent with this activity as the event handler, which is where onResp
 * comes in. A successful authorization or share response is posted stickily on the LiveBus channel
 * named by the response's state string, so the matching screen must observe that same key and
 * class. Failures only show a toast.
 */
package com.eltalix.yitui.douyinapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.google.gson.Gson
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.LogUtils
import com.eltalix.yitui.util.toast

class DouYinEntryActivity : AppCompatActivity(), IApiEventHandler {
    private lateinit var douYinOpenApi: DouYinOpenApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        douYinOpenApi = DouYinOpenApiFactory.create(this)
        douYinOpenApi.handleIntent(intent, this)
    }

    override fun onErrorIntent(intent: Intent?) {
    }

    override fun onReq(req: BaseReq) {
    }


    override fun onResp(resp: BaseResp) {
        val json = Gson().toJson(resp)
        LogUtils.i("抖音回调：", json)
        when (resp.type) {
            // 授权回调
            2 -> {
                // The cast relies on type 2 always arriving as an Authorization.Response.
                val response = resp as Authorization.Response
                if (response.isSuccess) {
                    // Keying by state lets several pending requests each get only their own
                    // result.
                    LiveBus.getInstance()
                        .with(response.state, Authorization.Response::class.java)
                        .postValueSticky(response)
                } else {
                    toast(this, "授权失败")
                }
            }
            // 分享回调
            4 -> {
                val response = resp as Share.Response
                if (response.isSuccess) {
                    toast(this, "分享成功")
                    LiveBus.getInstance()
                        .with(response.state, Share.Response::class.java)
                        .postValueSticky(response)
                } else {
                    toast(this, "分享失败")
                }
            }
            else -> {
            }
        }
        // Finishing here runs for every type, unknown ones included, so the activity never stays
        // on screen after a callback.
        finish()
    }
}
