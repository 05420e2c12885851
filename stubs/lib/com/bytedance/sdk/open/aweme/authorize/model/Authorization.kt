// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.authorize.model.Authorization).
package com.bytedance.sdk.open.aweme.authorize.model

import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinConstants

class Authorization {

    /** Asks for the [scope] permissions; [state] comes back in the Response. */
    class Request : BaseReq() {
        var scope: String? = null
        var state: String? = null
    }

    class Response : BaseResp(DouYinConstants.TYPE_AUTHORIZATION) {
        var authCode = ""
    }
}
