/*
 * Holds one applet entry as an immutable value whose nineteen properties drive the generated
 * equals, hashCode, copy and toString.
 */
package com.eltalix.yitui.model

/**
 * Only the last four properties may be null; every other one must be supplied non-null.
 */
data class Record(
    val appletCode: String,
    val appletExplain: String,
    val appletId: String,
    val appletInfo: String,
    val appletLogo: String,
    val appletName: String,
    val appletTitle: String,
    val appletUrl: String,
    val createTime: String,
    val divideInto: Double,
    val id: Int,
    val isVerify: Int,
    val pushNum: Int,
    val status: String,
    val updateTime: String,
    val typeName: String?,
    val border: String?,
    val background: String?,
    val colour: String?
)
