// Stand-in for previewlibrary (com.previewlibrary.ZoomMediaLoader): keeps the image loader of the
// big-image preview.
package com.previewlibrary

import com.previewlibrary.loader.IZoomMediaLoader

class ZoomMediaLoader private constructor() {

    var loader: IZoomMediaLoader? = null
        private set

    fun init(loader: IZoomMediaLoader) {
        this.loader = loader
    }

    companion object {
        private val instance = ZoomMediaLoader()

        fun getInstance() = instance
    }
}
