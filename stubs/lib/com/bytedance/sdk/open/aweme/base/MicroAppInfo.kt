// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.base.MicroAppInfo): the mini-program
// attached to a share.
package com.bytedance.sdk.open.aweme.base

class MicroAppInfo {
    var appTitle: String? = null
    var description: String? = null
    var appId: String? = null
    var appUrl: String? = null
}
