/*
 * Holds one team entry: user name, headUrl, money, type, superiorId and timestamps, with id and
 * updateTime typed Any.
 */
package com.eltalix.yitui.model

import java.util.Date

data class TeamRecord(
    val createTime: Date,
    val headUrl: String,
    val id: Any,
    val money: Double,
    val superiorId: Int,
    val type: Int,
    val updateTime: Any,
    val userName: String
)
