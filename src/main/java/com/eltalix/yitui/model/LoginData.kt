/*
 * Holds login results, where isFirst and isBinding are plain Int values rather than Booleans.
 */
package com.eltalix.yitui.model

data class LoginData(
    val isFirst: Int,
    val token: String,
    val isBinding: Int,
    val openId: String
)
