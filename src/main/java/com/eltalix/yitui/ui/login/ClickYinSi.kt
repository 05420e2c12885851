package com.eltalix.yitui.ui.login

import android.text.style.ClickableSpan
import android.view.View
import com.eltalix.yitui.util.webDialogShow

/**
 * 《隐私协议》: opens the privacy page in the web dialog.
 */
internal class ClickYinSi(private val activity: LoginActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        webDialogShow(activity, "隐私协议", "https://yt.example/agreement/privacy")
    }
}
