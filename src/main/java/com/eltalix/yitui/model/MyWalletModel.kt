/*
 * Wraps a MyWalletData payload together with an integer code and a message string.
 */
package com.eltalix.yitui.model

data class MyWalletModel(
    val code: Int,
    val `data`: MyWalletData,
    val msg: String
)
