package com.eltalix.yitui.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.eltalix.yitui.open.wx.WxOpenUtil
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat calls the app back here; the twin of DouYinEntryActivity.
 */
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent calls back onReq or onResp; an Intent WeChat did not send ends here.
        if (!WXAPIFactory.createWXAPI(this, WxOpenUtil.APP_ID, false).handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // 授权回调: LoginActivity observes the bus under the request's state.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LiveBus.getInstance().with(resp.state, SendAuth.Resp::class.java).postValueSticky(resp)
        } else {
            toast(this, "授权失败")
        }
        finish()
    }
}
