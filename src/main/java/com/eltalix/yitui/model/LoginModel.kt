/*
 * Wraps LoginData together with an integer code and a message string.
 */
package com.eltalix.yitui.model

data class LoginModel(
    val code: Int,
    val data: LoginData,
    val msg: String
)
