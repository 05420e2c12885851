package com.eltalix.yitui.model

/**
 * 新建的推广页的model--我的小程序
 */
data class AddOrderModel(
    val code: Int,
    val `data`: AddOrderData,
    val msg: String
)
