package com.eltalix.yitui.dslitem

/**
 * Holds one home category entry: a display name and its integer type code.
 */
data class HomeTypeData(
    var name: String,
    val type: Int
)
