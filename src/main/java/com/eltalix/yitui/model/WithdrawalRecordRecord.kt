/*
 * Describes one withdrawal entry: user name and phone, alipayNum, payMoney, numeric status and
 * create and update dates.
 */
package com.eltalix.yitui.model

import java.util.Date

data class WithdrawalRecordRecord(
    val alipayNum: String,
    val createDate: Date,
    val headImgUrl: String,
    val id: Int,
    val payMoney: Double,
    val status: Int,
    val updateDate: Date,
    val userName: String,
    val userPhone: String
)
