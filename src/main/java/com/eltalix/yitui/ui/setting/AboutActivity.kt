/*
 * Shows the about screen, setting its version text to the app's version name inserted into a
 * string resource template.
 */
package com.eltalix.yitui.ui.setting

import androidx.appcompat.widget.AppCompatTextView
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.util.getVersionName

class AboutActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        setToolbarTitle(R.string.setting_about_us)
        val aboutVersion = findViewById<AppCompatTextView>(R.id.aboutVersion)
        //动态变更版本信息
        val aboutVersionStr = getString(R.string.about_version)
        // The version name appears only if the about_version resource contains a format specifier
        // for it, since String.format ignores surplus arguments.
        val formatAboutVersionStr = String.format(aboutVersionStr, getVersionName(this))
        aboutVersion.text = formatAboutVersionStr
    }
}
