// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.base.MediaContent).
package com.bytedance.sdk.open.aweme.base

class MediaContent {
    /** A VideoObject or an ImageObject. */
    var mMediaObject: Any? = null
}
