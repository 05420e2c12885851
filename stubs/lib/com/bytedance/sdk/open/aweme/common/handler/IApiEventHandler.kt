// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler).
package com.bytedance.sdk.open.aweme.common.handler

import android.content.Intent
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp

/**
 * Callbacks for a request, a reply and an Intent.
 */
interface IApiEventHandler {
    fun onReq(req: BaseReq)

    fun onResp(resp: BaseResp)

    fun onErrorIntent(intent: Intent?)
}
