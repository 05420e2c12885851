/*
 * Pairs a TeamData payload with a numeric code and a text message.
 */
package com.eltalix.yitui.model

data class TeamModel(
    val code: Int,
    val `data`: TeamData,
    val msg: String
)
