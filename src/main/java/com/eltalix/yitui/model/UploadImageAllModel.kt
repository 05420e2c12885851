/*
 * Pairs a list of strings, held as data, with a numeric code and a message.
 */
package com.eltalix.yitui.model

data class UploadImageAllModel(
    val code: Int,
    val `data`: List<String>,
    val msg: String
)
