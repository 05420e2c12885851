/*
 * Pairs a SeeIncomeData payload with a numeric code and a text message.
 */
package com.eltalix.yitui.model

data class SeeIncomeModel(
    val code: Int,
    val `data`: SeeIncomeData,
    val msg: String
)
