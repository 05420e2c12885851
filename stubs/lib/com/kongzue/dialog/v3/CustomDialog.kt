// Stand-in for DialogV3 (com.kongzue.dialog.v3.CustomDialog): a layout of the app's shown in an
// android.app.AlertDialog, bound through OnBindView.
package com.kongzue.dialog.v3

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.util.BaseDialog

class CustomDialog private constructor(
    activity: AppCompatActivity,
    private val layoutId: Int,
    private val onBindView: OnBindView
) : BaseDialog(activity) {

    fun interface OnBindView {
        fun onBind(dialog: CustomDialog, v: View)
    }

    /** DEFAULT is the AlertDialog's own place, the centre. */
    enum class ALIGN { DEFAULT }

    fun setAlign(align: ALIGN) = this

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    override fun create(): AlertDialog {
        val view = LayoutInflater.from(activity).inflate(layoutId, null)
        onBindView.onBind(this, view)
        return AlertDialog.Builder(activity).setView(view).create()
    }

    companion object {
        fun build(activity: AppCompatActivity, layoutId: Int, onBindView: OnBindView) =
            CustomDialog(activity, layoutId, onBindView)
    }
}
