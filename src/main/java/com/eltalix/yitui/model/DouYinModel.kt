/*
 * Envelope pairing a code and msg with one DouYinData holding the records.
 */
package com.eltalix.yitui.model

data class DouYinModel(
    val code: Int,
    val `data`: DouYinData,
    val msg: String
)
