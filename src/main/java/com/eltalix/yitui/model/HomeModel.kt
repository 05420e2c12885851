/*
 * Envelope pairing a code and msg with one HomeData holding Record items.
 */
package com.eltalix.yitui.model

data class HomeModel(
    val code: Int,
    val `data`: HomeData,
    val msg: String
)
