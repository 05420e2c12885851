/*
 * Immutable value pairing a banner string and id with a nullable jumpUrl.
 */
package com.eltalix.yitui.model

data class BannerData(
    val banner: String,
    val id: Int,
    val jumpUrl: String?
)
