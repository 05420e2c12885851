// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): a day picker on
// android.app.DatePickerDialog.
package com.bigkoo.pickerview.view

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView(
    private val context: Context,
    private val listener: OnTimeSelectListener,
    private val cancelText: String,
    private val submitText: String
) {

    /** Today at first, then the last chosen day. */
    private val calendar = Calendar.getInstance()

    fun show() {
        val dialog = DatePickerDialog(
            context,
            { _, year, month, day ->
                calendar.set(year, month, day)
                listener.onTimeSelect(calendar.time, null)
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The dialog answers its own buttons: submit hands on the date, cancel closes.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, dialog)
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, dialog)
        dialog.show()
    }
}
