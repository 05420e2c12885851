/*
 * Wraps the Douyin open SDK for authorization and media sharing. initDouYin must run first, since
 * authReq and share each create their API object from the factory it configures. Both requests are
 * tagged with one of the constants below, and those tags come back in the SDK's response.
 */
package com.eltalix.yitui.open

import android.content.Context
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

object DouYinOpenUtil {

    /**
     * State tags put on outgoing requests; DouYinRegister also uses DOU_YIN_SHARE_VIDEO as a
     * LiveBus channel key.
     */
    const val DOU_YIN_AUTH = "dou_yin_auth"
    const val DOU_YIN_SHARE_IMG = "dou_yin_share_img"
    const val DOU_YIN_SHARE_VIDEO = "dou_yin_share_video"

    /**
     * 应用启动时直接初始化，其他地方调用时可能会出现空的情况抛出异常
     */
    fun initDouYin() {
        // The client key is the only configuration passed to the factory.
        val config = DouYinOpenConfig("YOUR_DOUYIN_CLIENT_KEY")
        DouYinOpenApiFactory.init(config)
    }

    /**
     * 授权请求
     */
    fun authReq(context: Context) {
        // A new API object is made on every call; none is cached here.
        val douYinOpenApi = DouYinOpenApiFactory.create(context)
        // 文档中心->能力集success合->请求能力->权限详情处获取 scope
        val request = Authorization.Request()
        // The scopes are one comma-separated string with no spaces.
        request.scope =
            "user_info,aweme.share,video.create,video.delete,video.data,video.list,toutiao.video.create,toutiao.video.data," +
                    "following.list,fans.list,hotsearch,data.external.user,fans.data"
        request.state =
            DOU_YIN_AUTH //用于保持请求和回调的状态，授权请求后原样带回给第三方。为了防止 csrf 攻击（跨站请求伪造攻击） ，建议第三方带上该参数，可设置为简单的随机数加 session 进行校验
        douYinOpenApi.authorize(request)
    }

    /**
     * 分享视频或者图片
     */
    fun share(context: Context, shareType: Int, uris: ArrayList<String>, microAppInfo: MicroAppInfo): Boolean {
        val douYinOpenApi: DouYinOpenApi = DouYinOpenApiFactory.create(context)
        // 请注意：构建请求对象时，通过url从其他APP分享视频至抖音，文件需放置在sdcard上
        val request = Share.Request()
        // Type 0 shares videos and type 1 shares images. Any other value sets neither media
        // content nor state, but the request is still sent with the micro app info.
        when (shareType) {
            // 分享视频
            0 -> {
                val video = VideoObject()
                video.mVideoPaths = uris
                val videoContent = MediaContent()
                videoContent.mMediaObject = video
                request.mMediaContent = videoContent
                request.mState = DOU_YIN_SHARE_VIDEO
            }
            // 分享图片
            1 -> {
                val image = ImageObject()
                image.mImagePaths = uris
                val imgContent = MediaContent()
                imgContent.mMediaObject = image
                request.mMediaContent = imgContent
                request.mState = DOU_YIN_SHARE_IMG
            }
        }

        //微应用信息
        request.mMicroAppInfo = microAppInfo
        // Returns the SDK's boolean result for sending the request.
        return douYinOpenApi.share(request)
    }

}
