/*
 * Exercises the login flows against the test server: a saved token skipping LoginActivity, phone
 * login with an SMS code and an invitation code, WeChat authorization through the Open SDK, and
 * phone binding for a WeChat account. WeChat is played in two steps. installWeChat installs a
 * package signed as the SDK expects, so the SDK sends its auth request. weChatAnswers then sends
 * an auth response through the SDK's own MMessageActV2 from a context reporting WeChat's package,
 * and builds the WXEntryActivity that was started. Results are checked in server state: the users,
 * the issued tokens and the token saved in preferences.
 */
package com.eltalix.yitui

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.eltalix.yitui.open.wx.WxOpenUtil
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.login.BindPhoneActivity
import com.eltalix.yitui.ui.login.LoginActivity
import com.eltalix.yitui.util.getSpValue
import com.eltalix.yitui.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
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
        // Seven digits are refused before any request, so the toast is checked at once.
        phone.setText("1390000")
        login.findViewById<View>(R.id.loginGetCode).performClick()
        assertEquals("请输入完整的电话号码", ShadowToast.getTextOfLatestToast())

        phone.setText("13900000001")
        // A number the server doesn't know reveals the invitation field once the code request
        // answers, hence the wait.
        login.findViewById<View>(R.id.loginGetCode).performClick()
        val invite = login.findViewById<EditText>(R.id.loginInviteCode)
        waitFor("the invitation field") { invite.visibility == View.VISIBLE }
        val code = login.findViewById<EditText>(R.id.loginCodeEdit)
        // With no invitation code, submitting is refused before any request.
        code.setText("0")
        login.findViewById<View>(R.id.loginSubmit).performClick()
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())

        invite.setText(SEED_INVITE)
        // The wrong code "0" is sent and refused by the server, and the screen stays open.
        login.findViewById<View>(R.id.loginSubmit).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(login.isFinishing)

        // codeFor reads the code the server issued for this number.
        code.setText(server.codeFor("13900000001"))
        login.findViewById<View>(R.id.loginSubmit).performClick()
        waitFor("the main screen") { login.isFinishing }
        val main: Intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // IS_FIRST_LOGIN 1 marks a new user; MainActivity shows its agreement dialog for that
        // flag.
        assertEquals(1, main.getIntExtra(MainActivity.IS_FIRST_LOGIN, 0))
        assertEquals(server.state.users.last().invitationCode.isNotEmpty(), true)
        // The saved token must be one the server issued.
        assertTrue(server.state.tokens.containsKey(app.getSpValue("token", "")))
    }

    /** Job 3 and the agreement links: each link opens its page; WeChat's answer opens bind-phone or logs in. */
    @Test
    fun weChatLoginAsksToBindAPhoneOrLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val treaty = login.findViewById<TextView>(R.id.loginTreaty)
        // Each clickable span is then paired in order with its expected dialog title and agreement
        // page.
        val links = (treaty.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        for ((link, page) in links.zip(listOf("使用手册" to "manual", "隐私协议" to "privacy"))) {
            link.onClick(treaty)
            val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
            assertEquals(page.first, dialog.title)
            // The dialog's view is a WebView; the URL it last loaded shows which page opened.
            assertEquals("https://yt.example/agreement/${page.second}", shadowOf(dialog.view as WebView).lastLoadedUrl)
        }

        // Without this installed and signed package the SDK would not send the request to WeChat.
        installWeChat()
        login.findViewById<View>(R.id.loginWx).performClick()
        val request = shadowOf(login).nextStartedActivity
        assertEquals(WECHAT, request.component?.packageName)
        // The request read back from the intent's extras must carry the app's fixed state.
        assertEquals(WxOpenUtil.AUTH_STATE, SendAuth.Req(request.extras).state)

        // A cancelled answer without a code finishes WXEntryActivity and shows the failure toast.
        assertTrue(weChatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing)
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast())

        weChatAnswers("new")
        // The bind screen is started off the login screen, so the application's queue is scanned
        // through started().
        waitFor("the bind-phone screen") { started().any { it.getStringExtra(BindPhoneActivity.AUTH_CODE) == "wx_new" } }
        assertEquals(BindPhoneActivity::class.java.name, started().last().component?.className)
        // The login screen stays open while a phone is being bound.
        assertFalse(login.isFinishing)

        // This code belongs to a WeChat account already linked to the seeded user, so login
        // completes and the saved token maps to that user's id.
        weChatAnswers("bound")
        waitFor("the main screen") { login.isFinishing }
        assertTrue(started().any { it.component?.className == MainActivity::class.java.name })
        assertEquals(server.state.users.single { it.userPhone == SEED_PHONE }.id, server.state.tokens[app.getSpValue("token", "")])
    }

    /** Job 4: a WeChat account binds a phone with its SMS code and logs in with its openId. */
    @Test
    fun bindPhoneLogsInWithTheOpenId() {
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java,
            Intent(app, BindPhoneActivity::class.java).putExtra(BindPhoneActivity.AUTH_CODE, "wx_new")).setup().get()
        bind.findViewById<EditText>(R.id.loginPhoneEdit).setText("13900000002")
        bind.findViewById<View>(R.id.loginGetCode).performClick()
        // Waiting on the server confirms the code request arrived before the empty-code submit.
        waitFor("the SMS code") { server.codeFor("13900000002") != null }
        bind.findViewById<View>(R.id.loginSubmit).performClick()
        // An empty code is refused before any request.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        bind.findViewById<EditText>(R.id.loginCodeEdit).setText(server.codeFor("13900000002"))
        bind.findViewById<View>(R.id.loginSubmit).performClick()
        waitFor("the main screen") { bind.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(bind).nextStartedActivity.component?.className)
        val user = server.state.users.single { it.userPhone == "13900000002" }
        // The new user keeps the WeChat auth code as its openId, and the saved token maps to it.
        assertEquals("wx_new", user.openId)
        assertEquals(user.id, server.state.tokens[app.getSpValue("token", "")])
    }

    /**
     * Kept across calls because nextStartedActivity removes each intent; without it, a second call
     * would miss earlier starts.
     */
    private val startedLog = mutableListOf<Intent>()

    /** Every activity started so far (LoginActivities of earlier tests in this JVM still observe the bus too). */
    private fun started(): List<Intent> = startedLog.apply { addAll(generateSequence { shadowOf(app).nextStartedActivity }) }

    /** WeChat installed: its package signed as the SDK checks (against the SDK's own constant). */
    private fun installWeChat() = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = WECHAT
        applicationInfo = ApplicationInfo().apply { packageName = WECHAT }
        // The expected signature is read by reflection from the SDK's private constant, so it
        // matches what the SDK checks.
        signatures = arrayOf(Signature(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String))
    })

    /** Plays WeChat answering the auth request: the SDK's own sender, from WeChat's package, starts WXEntryActivity. */
    private fun weChatAnswers(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
        // Holds the response fields plus the token value that marks a message, as the SDK reads
        // from a WeChat answer.
        val answer = Bundle().apply {
            SendAuth.Resp().also { it.code = code; it.state = WxOpenUtil.AUTH_STATE; it.errCode = errCode }.toBundle(this)
            putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        }
        // The wrapper reports WeChat's package name, so the send looks as if WeChat made it.
        MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = WECHAT },
            MMessageActV2.Args().apply {
                targetPkgName = app.packageName
                targetClassName = WXEntryActivity::class.java.name
                // The content URI carries the app's WeChat app id.
                content = "weixin://sendresp?appid=" + WxOpenUtil.APP_ID
                bundle = answer
            })
        // Builds WXEntryActivity from the intent MMessageActV2 started on the application, so its
        // response handling runs.
        return Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }
}

/**
 * WeChat's package name, shared by installWeChat, weChatAnswers and the request check.
 */
private const val WECHAT = "com.tencent.mm"
