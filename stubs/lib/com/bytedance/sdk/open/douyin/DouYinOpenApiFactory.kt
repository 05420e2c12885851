// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.douyin.DouYinOpenApiFactory).
package com.bytedance.sdk.open.douyin

import android.content.Context
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

object DouYinOpenApiFactory {

    private var config: DouYinOpenConfig? = null

    fun init(config: DouYinOpenConfig) {
        this.config = config
    }

    /** init must come first. */
    fun create(context: Context): DouYinOpenApi =
        DouYinOpenApi(context, checkNotNull(config) { "DouYinOpenApiFactory.init was not called" })
}
