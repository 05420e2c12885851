/*
 * Click listener that opens the owner activity's time picker on any tapped view.
 */
package com.eltalix.yitui.ui.me.income

import android.view.View

internal class CpmBindOverrideClick(private val owner: CpmBindOverride) : (View) -> Unit {
    override fun invoke(it: View) {
        owner.activity.showTimePicker()
    }
}
