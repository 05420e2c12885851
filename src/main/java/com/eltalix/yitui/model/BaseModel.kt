/*
 * Generic envelope pairing a code and msg with a payload of type T.
 */
package com.eltalix.yitui.model

data class BaseModel<T>(
    val code: Int,
    val msg: String,
    val data:T
)
