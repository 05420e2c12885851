/*
 * Lets the zoom-preview library load images through Glide: each path is loaded straight into the
 * given ImageView.
 */
package com.eltalix.yitui.util.preview

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.previewlibrary.loader.IZoomMediaLoader

/**
 * 大图预览的图片加载（Glide）
 */
class ImagePreviewLoader : IZoomMediaLoader {

    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
