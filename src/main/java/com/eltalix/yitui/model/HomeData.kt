package com.eltalix.yitui.model

/**
 * Same shape as DouYinData, but it holds Record items instead of DouYinRecord.
 */
data class HomeData(
    val current: Int,
    val records: List<Record>,
    val total: Int
)
