/*
 * Bundles applet details with numeric counters and amounts into one immutable value, and nests a
 * CaseVoData object in the caseVo property.
 */
package com.eltalix.yitui.model

/**
 * Every property is non-null, and predictECpm, direct and indirect are held as strings rather than
 * numbers.
 */
data class SeeIncomeData(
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
    val todayPayment: Int,
    val todayPredict: Double,
    val todayRevenue: Double,
    val todayVisit: Int,
    val totalRevenue: Double,
    val yesterdayRevenue: Double,
    val type: Int,
    val caseVo:CaseVoData,
    val direct:String,
    val indirect:String
)
