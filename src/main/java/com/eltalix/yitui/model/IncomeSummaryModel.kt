/*
 * Wraps IncomeSummaryData together with an integer code and a message string.
 */
package com.eltalix.yitui.model

data class IncomeSummaryModel(
    val code: Int,
    val data: IncomeSummaryData,
    val msg: String
)
