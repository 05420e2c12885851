/*
 * Carries wallet figures, including cpm and cps amounts, where only money stays reassignable and
 * headImgUrl accepts any non-null type.
 */
package com.eltalix.yitui.model

data class MyWalletData(
    val aliPay: String,
    val cpm: Double,
    val cps: Double,
    val headImgUrl: Any,
    var money: Double,
    val nickname: String,
    val todayRevenue: Double,
    val totalRevenue: Double,
    val userPhone: String,
    val yesterdayRevenue: Double
)
