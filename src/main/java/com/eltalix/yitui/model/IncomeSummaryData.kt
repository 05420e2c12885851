/*
 * Holds a list of income summary records with integer current and total values.
 */
package com.eltalix.yitui.model

data class IncomeSummaryData(
    val current: Int,
    val records: List<IncomeSummaryRecord>,
    val total: Int
)
