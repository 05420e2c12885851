package com.eltalix.yitui

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.login.LoginActivity
import com.eltalix.yitui.util.getSpValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginJobsTest : JobTestSupport() {

    @Test
    fun savedTokenGoesStraightToMain() {
        loginSeedUser()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun newPhoneLogsInWithInvitationCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.loginPhoneEdit)
        phone.setText("1390000")
        login.findViewById<View>(R.id.loginGetCode).performClick()
        assertEquals("请输入完整的电话号码", ShadowToast.getTextOfLatestToast())

        phone.setText("13900000001")
        login.findViewById<View>(R.id.loginGetCode).performClick()
        val invite = login.findViewById<EditText>(R.id.loginInviteCode)
        waitFor("the invitation field") { invite.visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.loginCodeEdit).setText(server.codeFor("13900000001"))
        login.findViewById<View>(R.id.loginSubmit).performClick()
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())

        invite.setText(SEED_INVITE)
        login.findViewById<View>(R.id.loginSubmit).performClick()
        waitFor("the main screen") { login.isFinishing }
        val main: Intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(1, main.getIntExtra(MainActivity.IS_FIRST_LOGIN, 0))
        assertEquals(server.state.users.last().invitationCode.isNotEmpty(), true)
        assertTrue(server.state.tokens.containsKey(app.getSpValue("token", "")))
    }
}
