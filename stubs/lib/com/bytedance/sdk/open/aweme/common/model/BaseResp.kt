// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.common.model.BaseResp): DouYin's reply.
package com.bytedance.sdk.open.aweme.common.model

/** [type]: DouYinConstants.TYPE_AUTHORIZATION (2) or TYPE_SHARE (4). */
abstract class BaseResp(val type: Int) {
    var isSuccess = false
    /** The request's state, handed back. */
    var state = ""
}
