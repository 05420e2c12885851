// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.aweme.base.ImageObject).
package com.bytedance.sdk.open.aweme.base

/** Images to share, as file paths. */
class ImageObject {
    var mImagePaths = ArrayList<String>()
}
