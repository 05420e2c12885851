/*
 * Holds a list of DouYinRecord items alongside current and total integers.
 */
package com.eltalix.yitui.model

data class DouYinData(
    val current: Int,
    val records: List<DouYinRecord>,
    val total: Int
)
