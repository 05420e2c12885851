// Stand-in for DialogV3 (com.kongzue.dialog.interfaces.OnDialogButtonClickListener).
package com.kongzue.dialog.interfaces

import android.view.View
import com.kongzue.dialog.util.BaseDialog

/** Answers true to keep the dialog open. */
fun interface OnDialogButtonClickListener {
    fun onClick(baseDialog: BaseDialog, v: View): Boolean
}
