// Stand-in for DialogV3 (com.kongzue.dialog.v3.MessageDialog): a title, a message, an OK and an
// optional cancel button on android.app.AlertDialog.
package com.kongzue.dialog.v3

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog

/**
 * Builds, in builder, the titled AlertDialog that subclasses extend; after show, onShown sends OK
 * through onOk, which dismisses on false or with no listener and stays open on true. The cancel
 * button appears only once its text is set.
 */
open class MessageDialog protected constructor(activity: AppCompatActivity) : BaseDialog(activity) {

    protected var title: String? = null
    protected var message: String? = null
    protected var okText = "确定"
    protected var cancelText: String? = null
    private var okListener: OnDialogButtonClickListener? = null

    open fun setTitle(title: String) = apply { this.title = title }

    open fun setMessage(message: String?) = apply { this.message = message }

    open fun setOkButton(text: String) = apply { okText = text }

    open fun setOkButton(text: String, listener: OnDialogButtonClickListener) = apply {
        okText = text
        okListener = listener
    }

    open fun setCancelButton(text: String) = apply { cancelText = text }

    open fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    open fun setOnOkButtonClickListener(listener: OnDialogButtonClickListener) = apply { okListener = listener }

    protected open fun builder(): AlertDialog.Builder = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(okText, null)
        .apply { cancelText?.let { setNegativeButton(it, null) } }

    override fun create(): AlertDialog = builder().create()

    override fun onShown(dialog: AlertDialog) {
        // Installed after show(), so the button no longer closes the dialog by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (!onOk(it)) dialog.dismiss()
        }
    }

    /** Answers true to keep the dialog open. */
    protected open fun onOk(v: View): Boolean = okListener?.onClick(this, v) ?: false

    companion object {
        fun build(activity: AppCompatActivity) = MessageDialog(activity)
    }
}
