/*
 * Data part that AddOrderModel wraps beside code and msg, describing one applet with its push
 * count and divideInto value.
 */
package com.eltalix.yitui.model

data class AddOrderData(
    val appletCode: String,
    val appletExplain: String,
    val appletId: String,
    val appletInfo: String,
    val appletLogo: String,
    val appletName: String,
    val appletTitle: String,
    val appletUrl: String,
    val createTime: String,
    val divideInto: Double,
    val id: Int,
    val isVerify: String,
    val pushNum: Int,
    val status: String,
    val updateTime: String
)
