// Stand-in for the DouYin open SDK: the names of the Intents exchanged with DouYin's app.
package com.bytedance.sdk.open.douyin

object DouYinConstants {

    /** DouYin's app, which gets the requests. */
    const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

    /** Request actions, sent to [DOUYIN_PACKAGE]. */
    const val ACTION_AUTHORIZE = "com.bytedance.sdk.open.douyin.AUTHORIZE"
    const val ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE"

    /** Broadcast by DouYin when the user stays in DouYin after a share. */
    const val ACTION_STAY_IN_DOUYIN = "com.bytedance.sdk.open.douyin.STAY_IN_DOUYIN"

    /** Extras of every request. */
    const val EXTRA_CLIENT_KEY = "client_key"
    const val EXTRA_CALLER_PACKAGE = "caller_package"

    /** Extras of an authorisation request. */
    const val EXTRA_SCOPE = "scope"

    /** Extras of a share request. */
    const val EXTRA_VIDEO_PATHS = "video_paths"
    const val EXTRA_IMAGE_PATHS = "image_paths"
    const val EXTRA_APP_TITLE = "app_title"
    const val EXTRA_APP_DESCRIPTION = "app_description"
    const val EXTRA_APP_ID = "app_id"
    const val EXTRA_APP_URL = "app_url"

    /** In requests and replies: the caller's state, handed back unchanged. */
    const val EXTRA_STATE = "state"

    /** Extras of DouYin's reply: the type (TYPE_*), whether it succeeded, the authorisation code. */
    const val EXTRA_TYPE = "type"
    const val EXTRA_SUCCESS = "success"
    const val EXTRA_AUTH_CODE = "auth_code"

    const val TYPE_AUTHORIZATION = 2
    const val TYPE_SHARE = 4
}
