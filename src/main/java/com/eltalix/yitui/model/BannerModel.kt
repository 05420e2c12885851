/*
 * Immutable envelope pairing a code and msg with a list of BannerData.
 */
package com.eltalix.yitui.model

data class BannerModel(
    val code: Int,
    val data: List<BannerData>,
    val msg: String
)
