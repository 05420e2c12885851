/*
 * Collects a feedback message, an optional contact and up to three images, then sends them to the
 * server. The image picker's callback rebuilds feedbackList and pushes it into the horizontal
 * recycler's adapter, ending with an add slot while fewer than three images are chosen. On submit,
 * the chosen images are uploaded first in one multipart request. The URLs that come back go into
 * the JSON body of a second request that saves the feedback. Both requests run inside one
 * dialog-bound coroutine, so if either fails the user gets a failure toast and the activity stays
 * open.
 */
package com.eltalix.yitui.ui.setting

import android.content.pm.ActivityInfo
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.dsladapter.DslAdapter
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.render
import com.angcyo.dsladapter.updateData
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeDialog
import com.google.gson.Gson
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.FeedbackImageBean
import com.eltalix.yitui.dslitem.FeedbackImageItem
import com.eltalix.yitui.model.BaseModel
import com.eltalix.yitui.model.UploadImageAllModel
import com.eltalix.yitui.open.DouYinOpenUtil
import com.eltalix.yitui.ui.home.HomeFragment
import com.eltalix.yitui.util.glide.GlideCacheEngine
import com.eltalix.yitui.util.glide.GlideEngine
import com.eltalix.yitui.util.toast
import com.eltalix.yitui.widget.span.KtxSpan
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.Result
import com.yanzhenjie.kalle.simple.cache.CacheMode
import com.yx.hospitalonline.utils.click
import kotlinx.android.synthetic.main.activity_feedback.*
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class FeedbackActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback
    }
    /**
     * Assigned inside the render block in initData; onResult uses it later, so that block must
     * have run before any picker result arrives.
     */
    lateinit var mDslAdapter: DslAdapter
    /**
     * Handed back to the picker as the preselection, so reopening the gallery shows the earlier
     * picks; each result replaces it wholesale.
     */
    private var mSelectLocalMedia: MutableList<LocalMedia> = mutableListOf()
    /**
     * Backs both the recycler and the upload; entries whose type is not 0 count as chosen images,
     * and a bean built with no arguments is the trailing add slot.
     */
    val feedbackList = arrayListOf(FeedbackImageBean())

    override fun initData() {
        setToolbarTitle(R.string.setting_feedback)
        KtxSpan()
            .with(feedbackContentTitle)
            .text("*", false, foregroundColor = ContextCompat.getColor(this, R.color.red_FD492A))
            .text("问题和建议", false)
            .text("（必填）", false, size = 9, foregroundColor = ContextCompat.getColor(this, R.color.red_FD492A))
            .apply { mTextView.text = mSpanBuilder }

        KtxSpan()
            .with(feedbackImageTitle)
            .text("上传凭证", false)
            .text("（不超过3张）", false, size = 9, foregroundColor = ContextCompat.getColor(this, R.color.gay_AA))
            .apply { mTextView.text = mSpanBuilder }

        // If the recycler view is null this block is skipped, mDslAdapter is never set, and the
        // later updateData call in onResult would throw.
        feedbackRecycler?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            DslAdapter().render {
                this@apply.adapter = this
                mDslAdapter = this
                dslItem(FeedbackImageItem()) {
                    itemData = FeedbackImageBean()
                    itemClick = { pictureSelect() }
                }
            }
        }

        // Only the problem text is required; the contact field may be blank and is still sent as
        // an empty string.
        feedbackSubmit.click {
            if (TextUtils.isEmpty(feedbackContentValue.text)) {
                toast(this, "请描述您的问题或建议")
            } else {
                uploadImage()
            }
        }
    }

    /**
     * The image upload must finish before the feedback request, because the picture URLs in the
     * second body come from the upload response's data.
     */
    private fun uploadImage() {
        val files = arrayListOf<File?>()
        for (bean in feedbackList) {
            // Skips the add-slot placeholder, so only real picks are uploaded.
            if (bean.type != 0) {
                files.add(bean.path)
            }
        }
        scopeDialog {
            // 先进行图片上传，再上传请求
            var uploadImageAllModel: UploadImageAllModel? = null
            // With no images the upload is skipped entirely and the model stays null.
            if (files.size > 0) {
                uploadImageAllModel = async(Dispatchers.IO) {
                    val request = Kalle.post("${NetConfig.host}upload/image")
                        .tag(null)
                        .cacheKey("upload/image")
                        .cacheMode(CacheMode.HTTP)
                    // All files go under the single "file" field of one multipart request.
                    request.files("file", files)
                    val response: Result<UploadImageAllModel, ResponseException> =
                        request.perform(UploadImageAllModel::class.java, ResponseException::class.java)
                    // Throwing the failure lands in the catch block, so the feedback request is
                    // never sent after a failed upload.
                    if (response.isSucceed) {
                        response.success!!
                    } else
                        throw response.failure!!
                }.await()
            }

            val paramMap = mutableMapOf<String, Any?>()
            paramMap["linkman"] = feedbackContactValue.text.toString()
            paramMap["suggest"] = feedbackContentValue.text.toString()
            // For example, no images selected gives "pictures": [] in the JSON; otherwise the list
            // returned by the upload is sent as is.
            if (uploadImageAllModel == null) {
                paramMap["pictures"] = arrayListOf<String>()
            } else {
                paramMap["pictures"] = uploadImageAllModel.data
            }
            // Only success or failure matters here; the returned BaseModel is not read, and a
            // failure is rethrown to the same catch block.
            async(Dispatchers.IO) {
                val request = Kalle.post("${NetConfig.host}appuser/tik-feedback/saveFeedback")
                    .tag(null)
                    .cacheKey("appuser/tik-feedback/saveFeedback")
                    .cacheMode(CacheMode.HTTP)
                request.body(JsonBody(Gson().toJson(paramMap)))
                val response: Result<BaseModel<*>, ResponseException> =
                    request.perform(BaseModel::class.java, ResponseException::class.java)
                if (response.isSucceed) {
                    response.success!!
                } else
                    throw response.failure!!
            }.await()

            // Reached only when both requests succeeded; finishing the activity discards the form.
            toast(this@FeedbackActivity, "操作成功")
            finish()
        }.catch {
            // Catches failures from either request; the entered text and images stay on screen, so
            // the user can resubmit.
            toast(this@FeedbackActivity, "操作失败，请重新提交")
            it.printStackTrace()
        }.finally {
        }
    }

    /**
     * Opens a multi-select gallery limited to three compressed images. The result replaces any
     * earlier selection rather than adding to it.
     */
    internal fun pictureSelect() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //横屏 or 竖屏
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .isAndroidQTransform(false)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false) && isEnableCrop(false)有效,默认处理
            .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
            .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
            .maxSelectNum(3)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .isNotPreviewDownload(true)// 预览图片长按是否可以下载
            .queryMaxFileSize(100f)// 只查多少M以内的图片、视频、音频  单位M
            .isSingleDirectReturn(false)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .selectionMode(PictureConfig.MULTIPLE)// 单选or多选
            .previewImage(true)// 是否可预览图片
            .previewVideo(true)// 是否可预览视频
            .enablePreviewAudio(false) // 是否可播放音频
            .isCamera(true)// 是否显示拍照按钮
            .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .enableCrop(false)// 是否裁剪
            .compress(true)// 是否压缩
            .isGif(true)// 是否显示gif图片
            .selectionMedia(mSelectLocalMedia)// 是否传入已选图片
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .videoMinSecond(10)// 显示多少秒以内的视频or音频也可适用
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Rebuilds feedbackList from scratch with one image bean per selected item, then
                // adds an add slot if room remains.
                override fun onResult(result: MutableList<LocalMedia>) {
                    mSelectLocalMedia = result
                    DouYinOpenUtil.initDouYin()

                    feedbackList.clear()
                    for (localMedia in result) {
                        Log.i(HomeFragment.TAG, "是否压缩:" + localMedia.isCompressed)
                        Log.i(HomeFragment.TAG, "压缩:" + localMedia.compressPath)
                        Log.i(HomeFragment.TAG, "原图:" + localMedia.path)
                        Log.i(HomeFragment.TAG, "是否裁剪:" + localMedia.isCut)
                        Log.i(HomeFragment.TAG, "裁剪:" + localMedia.cutPath)
                        Log.i(HomeFragment.TAG, "是否开启原图:" + localMedia.isOriginal)
                        Log.i(HomeFragment.TAG, "原图路径:" + localMedia.originalPath)
                        Log.i(HomeFragment.TAG, "Android Q 特有Path:" + localMedia.androidQToPath)
                        Log.i(HomeFragment.TAG, "Size: " + localMedia.size)

                        // Below Android Q, androidQToPath is filled from path, so the code below
                        // can read a single field on every version.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            localMedia.androidQToPath = localMedia.path
                        }

                        val url = localMedia.androidQToPath
                        val file = File(localMedia.androidQToPath)
                        feedbackList.add(FeedbackImageBean(1, url, file))
                    }
                    // Two picks give three entries, two images plus the add slot; three picks give
                    // exactly three images and no add slot.
                    if (feedbackList.size < 3) {
                        feedbackList.add(FeedbackImageBean())
                    }
                    // Page 1 with an unbounded page size makes the whole list a single page. Each
                    // item reuses the old FeedbackImageItem or creates one, and gets its click
                    // handler set again, so every cell, image or add slot, reopens the picker.
                    mDslAdapter.updateData {
                        updatePage = 1
                        pageSize = Int.MAX_VALUE

                        updateDataList = feedbackList

                        updateOrCreateItem = { oldItem, newData, _ ->
                            (oldItem ?: FeedbackImageItem()).let {
                                it as? FeedbackImageItem
                            }?.apply {
                                itemClick = { pictureSelect() }
                            }
                        }
                    }
                    // Forces a full redraw after the data update.
                    mDslAdapter.notifyDataSetChanged()
                }

                // Cancelling leaves feedbackList and the current selection unchanged.
                override fun onCancel() {
                    Log.i(HomeFragment.TAG, "PictureSelector Cancel")
                }
            })
    }
}
