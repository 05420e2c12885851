/*
 * Groups WithdrawalRecordRecord entries with current and total counts and a Double sum.
 */
package com.eltalix.yitui.model

data class WithdrawalRecordData(
    val current: Int,
    val records: List<WithdrawalRecordRecord>,
    val sum: Double,
    val total: Int
)
