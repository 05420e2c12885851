package com.eltalix.yitui.model

/**
 * The backticks around data are optional, since data is a soft keyword.
 */
data class DouYinModel(
    val code: Int,
    val `data`: Data,
    val msg: String
)
