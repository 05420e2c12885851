// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.share.Share).
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinConstants

class Share {

    /** Shares [mMediaContent] with [mMicroAppInfo] attached; [mState] comes back in the Response. */
    class Request : BaseReq() {
        var mMediaContent: MediaContent? = null
        var mState: String? = null
        var mMicroAppInfo: MicroAppInfo? = null
    }

    class Response : BaseResp(DouYinConstants.TYPE_SHARE)
}
