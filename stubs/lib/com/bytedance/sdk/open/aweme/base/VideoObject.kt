// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.base.VideoObject).
package com.bytedance.sdk.open.aweme.base

/** Videos to share, as file paths. */
class VideoObject {
    var mVideoPaths = ArrayList<String>()
}
