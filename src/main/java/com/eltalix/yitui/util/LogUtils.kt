/*
 * Forwards to Log.i and Log.e, using this object's class name as the default tag, only while
 * isDebug is true.
 */
package com.eltalix.yitui.util

import android.util.Log

object LogUtils {
    private var isDebug: Boolean = false
    private val TAG: String = this.javaClass.name
    fun i(tag: String = TAG,msg: String) {
        if (isDebug) {
            Log.i(tag, msg)
        }
    }

    fun e(tag: String = TAG,msg: String) {
        if (isDebug) {
            Log.e(tag, msg)
        }
    }
}
