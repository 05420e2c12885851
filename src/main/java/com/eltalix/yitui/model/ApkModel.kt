/*
 * Wraps one ApkData with a response code and message.
 */
package com.eltalix.yitui.model

data class ApkModel(
    val code: Int,
    val `data`: ApkData,
    val msg: String
)
