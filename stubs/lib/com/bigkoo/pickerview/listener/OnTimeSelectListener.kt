// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnTimeSelectListener).
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

/** Gets the chosen day; [v] is null here. */
fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
