/*
 * Describes one entry in the IncomeSummaryData record list, and every property has a non-nullable
 * type.
 */
package com.eltalix.yitui.model

/**
 * Counts such as pushNum, pv and orderSum are Int and revenue figures are Double, while
 * predictECpm and todayPayment are strings.
 */
data class IncomeSummaryRecord(
    val appletExplain: String,
    val appletInfo: String,
    val appletLogo: String,
    val appletName: String,
    val bindDivide: Double,
    val divideInto: Double,
    val ecpm: Double,
    val orderId: String,
    val orderSum: Int,
    val predictECpm: String,
    val pushNum: Int,
    val pv: Int,
    val todayPayment: String,
    val todayPredict: Double,
    val todayRevenue: Double,
    val todayVisit: Int,
    val totalRevenue: Double,
    val yesterdayRevenue: Double
)
