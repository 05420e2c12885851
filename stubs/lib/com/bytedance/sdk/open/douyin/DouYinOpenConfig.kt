// Stand-in for the DouYin open SDK (com.bytedance.sdk.open.douyin.DouYinOpenConfig): the app's client key.
package com.bytedance.sdk.open.douyin

class DouYinOpenConfig(val clientKey: String)
