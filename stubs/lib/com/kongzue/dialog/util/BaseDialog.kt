// Stand-in for DialogV3 (com.kongzue.dialog.util.BaseDialog): what the three dialogs share, on
// android.app.AlertDialog.
package com.kongzue.dialog.util

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

abstract class BaseDialog(protected val activity: AppCompatActivity) {

    protected var cancelable = true
    protected var dialog: AlertDialog? = null

    /** Builds the dialog; called on the UI thread. */
    protected abstract fun create(): AlertDialog

    /** Called on the UI thread once the dialog is showing. */
    protected open fun onShown(dialog: AlertDialog) {}

    /** Runs on the activity's UI thread, so a background thread may call it too. */
    open fun show() {
        activity.runOnUiThread {
            val d = create()
            d.setCancelable(cancelable)
            dialog = d
            d.show()
            onShown(d)
        }
    }

    fun doDismiss() {
        activity.runOnUiThread { dialog?.dismiss() }
    }
}
