package com.eltalix.yitui.ui.login

import android.text.style.ClickableSpan
import android.view.View
import com.eltalix.yitui.util.webDialogShow

/**
 * 《使用手册》: opens the manual page in the web dialog.
 */
internal class ClickTreaty(private val activity: LoginActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        webDialogShow(activity, "使用手册", "https://yt.example/agreement/manual")
    }
}
