package com.eltalix.yitui.dslitem

/**
 * Wraps a list of HomeTypeData with a response code and message.
 */
data class HomeTypeModel(
    val code: Int,
    val data: List<HomeTypeData>,
    val msg: String
)
