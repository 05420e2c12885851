/*
 * Glide-backed image loading that PictureSelector calls through ImageEngine, plus a rounded-corner
 * overload for the app's own views. The preview overloads load a Bitmap and pass it to
 * showPreview. showPreview chooses between the plain ImageView and the tiled
 * SubsamplingScaleImageView and toggles their visibility so that one of them shows. Thumbnails are
 * requested at fixed pixel sizes, and a single lazily created instance is shared through
 * createGlideEngine.
 */
package com.eltalix.yitui.util.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的图片加载引擎（Glide），列表里的图片也用它加载
 */
class GlideEngine private constructor() : ImageEngine {

    /**
     * Glide.with(context) ties the request to that context's lifecycle.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * 圆角图片，radius 单位 px
     */
    fun loadImage(context: Context, url: String, imageView: ImageView, radius: Int) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image.
        Glide.with(context)
            .load(url)
            .transform(CenterCrop(), RoundedCorners(radius))
            .into(imageView)
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is shown before the request; the ready and failed paths hide it,
        // and the cleared path does not.
        callback?.onShowLoading()
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback?.onHideLoading()
                    showPreview(resource, imageView, longImageView)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    callback?.onHideLoading()
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                }
            })
    }

    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        // Takes the same path with no loading callback.
        loadImage(context, url, imageView, longImageView, null)
    }

    /**
     * 长图交给 longImageView 分块显示，其余直接显示在 imageView
     */
    private fun showPreview(
        bitmap: Bitmap,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        // Long mode needs both a longImageView and dimensions that MediaUtils.isLongImg accepts.
        // Without a longImageView, every image goes to imageView.
        val isLong = longImageView != null && MediaUtils.isLongImg(bitmap.width, bitmap.height)
        imageView.visibility = if (isLong) View.GONE else View.VISIBLE
        longImageView?.visibility = if (isLong) View.VISIBLE else View.GONE
        if (isLong) {
            // The !! cannot fail here, because isLong is false whenever longImageView is null.
            longImageView!!.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP)
            longImageView.setImage(
                ImageSource.cachedBitmap(bitmap),
                ImageViewState(0f, PointF(0f, 0f), 0)
            )
        } else {
            imageView.setImageBitmap(bitmap)
        }
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers are requested at 180 by 180 px, then cropped and rounded with an 8 px
        // radius.
        Glide.with(context)
            .load(url)
            .override(180, 180)
            .transform(CenterCrop(), RoundedCorners(8))
            .into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).asGif().load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid thumbnails are requested at 200 by 200 px and center-cropped, with no rounding.
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .into(imageView)
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still get one shared
         * instance.
         */
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
