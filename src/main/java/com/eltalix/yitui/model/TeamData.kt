/*
 * Groups a list of TeamRecord entries with current, total and an untyped sum value.
 */
package com.eltalix.yitui.model

data class TeamData(
    val current: Int,
    val records: List<TeamRecord>,
    val sum: Any,
    val total: Int
)
