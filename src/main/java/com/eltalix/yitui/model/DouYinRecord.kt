/*
 * Immutable value of twelve fields; bindRegion is typed Any, so readers must check its runtime
 * type.
 */
package com.eltalix.yitui.model

data class DouYinRecord(
    val appUserId: Int,
    val bindFans: Int,
    val bindHeadUrl: String,
    val bindName: String,
    val bindRegion: Any,
    val bindSex: Int,
    val bindTime: Int,
    val divideInto: Double,
    val id: Int,
    val isDelete: Int,
    val isOut: Int,
    val openId: String
)
