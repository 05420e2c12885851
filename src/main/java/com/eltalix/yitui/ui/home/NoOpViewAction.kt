package com.eltalix.yitui.ui.home

import android.view.View

/**
 * A single shared instance serves every place that uses it.
 */
internal object NoOpViewAction : (View) -> Unit {
    // Click handler that intentionally does nothing.
    override fun invoke(view: View) {
    }
}
