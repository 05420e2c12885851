// Stand-in for previewlibrary (com.previewlibrary.loader.IZoomMediaLoader): loads an image of the preview.
package com.previewlibrary.loader

import android.content.Context
import android.widget.ImageView

interface IZoomMediaLoader {
    fun displayImage(context: Context, path: String, imageView: ImageView)
}
