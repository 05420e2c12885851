/*
 * Stand-in for DslAdapter's small helpers (com.angcyo.dsladapter): L, className, dp, dpi, getChildOrNull.
 */
package com.angcyo.dsladapter

import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup

/** Logging to logcat under one tag, on only in debug. */
object L {

    private var tag = "L"

    private var debug = false

    fun init(tag: String, debug: Boolean) {
        this.tag = tag
        this.debug = debug
    }

    fun e(throwable: Throwable) {
        if (debug) Log.e(tag, throwable.message, throwable)
    }
}

fun Any.className(): String = javaClass.simpleName

/** The display density: px per dp. */
val Any.dp: Float
    get() = Resources.getSystem().displayMetrics.density

val Any.dpi: Int
    get() = dp.toInt()

fun ViewGroup.getChildOrNull(index: Int): View? = if (index in 0 until childCount) getChildAt(index) else null
