/*
 * Pairs a WithdrawalRecordData payload with a numeric code and a text message.
 */
package com.eltalix.yitui.model

data class WithdrawalRecordModel(
    val code: Int,
    val `data`: WithdrawalRecordData,
    val msg: String
)
