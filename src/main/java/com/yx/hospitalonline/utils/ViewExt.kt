/*
 * View shorthands: a click listener taking a lambda, and a read-only check for VISIBLE.
 */
package com.yx.hospitalonline.utils

import android.view.View

fun View.click(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE
