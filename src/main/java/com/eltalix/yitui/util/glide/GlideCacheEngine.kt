package com.eltalix.yitui.util.glide

import android.content.Context

import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.CacheResourcesEngine

/**
 * PictureSelector 预览网络图时取 Glide 缓存文件的路径
 */
class GlideCacheEngine private constructor() : CacheResourcesEngine {

    /**
     * Blocks until Glide has the file, so it runs off the main thread; "" when it can't be had.
     */
    override fun onCachePath(context: Context, url: String): String {
        return try {
            Glide.with(context).downloadOnly().load(url).submit().get().absolutePath
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        private val instance: GlideCacheEngine by lazy { GlideCacheEngine() }

        fun createCacheEngine(): GlideCacheEngine = instance
    }
}
