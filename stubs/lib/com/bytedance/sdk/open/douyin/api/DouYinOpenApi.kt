// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.douyin.api.DouYinOpenApi): sends the requests
// to DouYin's app and reads its replies. The Intents' names are in DouYinConstants.
package com.bytedance.sdk.open.douyin.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinConstants.ACTION_AUTHORIZE
import com.bytedance.sdk.open.douyin.DouYinConstants.ACTION_SHARE
import com.bytedance.sdk.open.douyin.DouYinConstants.DOUYIN_PACKAGE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_APP_DESCRIPTION
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_APP_ID
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_APP_TITLE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_APP_URL
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_AUTH_CODE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_CALLER_PACKAGE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_CLIENT_KEY
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_IMAGE_PATHS
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_SCOPE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_STATE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_SUCCESS
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_TYPE
import com.bytedance.sdk.open.douyin.DouYinConstants.EXTRA_VIDEO_PATHS
import com.bytedance.sdk.open.douyin.DouYinConstants.TYPE_AUTHORIZATION
import com.bytedance.sdk.open.douyin.DouYinConstants.TYPE_SHARE
import com.bytedance.sdk.open.douyin.DouYinOpenConfig

class DouYinOpenApi(private val context: Context, private val config: DouYinOpenConfig) {

    /** Answers whether DouYin's app got the request. */
    fun authorize(request: Authorization.Request): Boolean = send(ACTION_AUTHORIZE) {
        putExtra(EXTRA_SCOPE, request.scope)
        putExtra(EXTRA_STATE, request.state)
    }

    /** Answers whether DouYin's app got the request. */
    fun share(request: Share.Request): Boolean = send(ACTION_SHARE) {
        when (val media = request.mMediaContent?.mMediaObject) {
            is VideoObject -> putStringArrayListExtra(EXTRA_VIDEO_PATHS, media.mVideoPaths)
            is ImageObject -> putStringArrayListExtra(EXTRA_IMAGE_PATHS, media.mImagePaths)
        }
        putExtra(EXTRA_STATE, request.mState)
        request.mMicroAppInfo?.let {
            putExtra(EXTRA_APP_TITLE, it.appTitle)
            putExtra(EXTRA_APP_DESCRIPTION, it.description)
            putExtra(EXTRA_APP_ID, it.appId)
            putExtra(EXTRA_APP_URL, it.appUrl)
        }
    }

    /** Hands DouYin's reply to [handler]: onResp, or onErrorIntent when [intent] carries no known reply. */
    fun handleIntent(intent: Intent?, handler: IApiEventHandler) {
        // Nothing is returned here, while the SDK's handleIntent returns a Boolean.
        val response = when (intent?.getIntExtra(EXTRA_TYPE, 0)) {
            TYPE_AUTHORIZATION -> Authorization.Response().apply {
                authCode = intent.getStringExtra(EXTRA_AUTH_CODE) ?: ""
            }
            TYPE_SHARE -> Share.Response()
            else -> return handler.onErrorIntent(intent)
        }
        response.isSuccess = intent.getBooleanExtra(EXTRA_SUCCESS, false)
        response.state = intent.getStringExtra(EXTRA_STATE) ?: ""
        handler.onResp(response)
    }

    private fun send(action: String, extras: Intent.() -> Unit): Boolean {
        val intent = Intent(action).setPackage(DOUYIN_PACKAGE)
            .putExtra(EXTRA_CLIENT_KEY, config.clientKey)
            .putExtra(EXTRA_CALLER_PACKAGE, context.packageName)
            .apply(extras)
        if (context.packageManager.resolveActivity(intent, 0) == null) return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
