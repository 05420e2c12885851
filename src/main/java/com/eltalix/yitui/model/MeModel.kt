/*
 * Holds one user's profile and revenue figures; only aliPay and money can be reassigned after
 * construction.
 */
package com.eltalix.yitui.model

data class MeModel(
    var aliPay: String,
    val headImgUrl: String,
    var money: Double,
    val nickname: String,
    val todayRevenue: Double,
    val totalRevenue: Double,
    val userPhone: String,
    val yesterdayRevenue: Double,
    val invitationCode:String
)
