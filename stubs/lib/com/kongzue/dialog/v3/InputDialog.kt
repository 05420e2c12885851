// Stand-in for DialogV3 (com.kongzue.dialog.v3.InputDialog): a MessageDialog with an input field.
package com.kongzue.dialog.v3

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.util.BaseDialog

/**
 * Sets a bare EditText as the view of MessageDialog's builder; OK passes its text to the listener,
 * and without a listener the dialog closes.
 */
class InputDialog private constructor(activity: AppCompatActivity) : MessageDialog(activity) {

    private var hintText: String? = null
    private var inputListener: ((BaseDialog, View, String?) -> Boolean)? = null
    private var editText: EditText? = null

    override fun setTitle(title: String) = apply { super.setTitle(title) }

    override fun setMessage(message: String?) = apply { super.setMessage(message) }

    override fun setCancelButton(text: String) = apply { super.setCancelButton(text) }

    override fun setCancelable(cancelable: Boolean) = apply { super.setCancelable(cancelable) }

    fun setHintText(hint: String) = apply { hintText = hint }

    /** [listener] gets the typed text and answers true to keep the dialog open. */
    fun setOnOkButtonClickListener(listener: (baseDialog: BaseDialog, v: View, inputText: String?) -> Boolean) =
        apply { inputListener = listener }

    override fun create(): AlertDialog {
        val input = EditText(activity).apply { hint = hintText }
        editText = input
        return builder().setView(input).create()
    }

    override fun onOk(v: View): Boolean =
        inputListener?.invoke(this, v, editText?.text?.toString()) ?: false

    companion object {
        fun build(activity: AppCompatActivity) = InputDialog(activity)
    }
}
