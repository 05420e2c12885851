/*
 * Immutable value holding five case numbers plus a userName and headUrl.
 */
package com.eltalix.yitui.model

data class CaseVoData(
    val caseEcpm: Double,
    val casePay: Int,
    val casePv: Int,
    val caseToday: Double,
    val caseVisit: Int,
    val headUrl: String,
    val userName: String
)
