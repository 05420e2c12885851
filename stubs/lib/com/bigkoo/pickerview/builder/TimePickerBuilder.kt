// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder.TimePickerBuilder).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {

    private var cancelText = "取消"
    private var submitText = "确定"

    fun setCancelText(text: String) = apply { cancelText = text }

    fun setSubmitText(text: String) = apply { submitText = text }

    /**
     * This stub builds a DatePickerDialog, unlike the library's wheel picker.
     */
    fun build() = TimePickerView(context, listener, cancelText, submitText)
}
