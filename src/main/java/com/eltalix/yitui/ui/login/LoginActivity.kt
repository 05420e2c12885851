/*
 * Handles sign-in by phone number with an SMS code, or by WeChat. A token already saved under
 * MyApp.token skips straight to MainActivity; otherwise the screen wires buttons to request a
 * code, submit the phone login and start WeChat authorization. The WeChat result comes back
 * through LiveBus under WxOpenUtil.AUTH_STATE and is exchanged with the server in wxLogin. Each
 * request runs inside scopeDialog, and a finished login saves the returned token before opening
 * MainActivity and finishing this activity.
 */
package com.eltalix.yitui.ui.login

import android.text.TextUtils
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.drake.net.post
import com.drake.net.utils.scopeDialog
import com.google.gson.Gson
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.BaseModel
import com.eltalix.yitui.model.LoginModel
import com.eltalix.yitui.open.wx.WxOpenUtil
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.LogUtils
import com.eltalix.yitui.util.getSpValue
import com.eltalix.yitui.util.putSpValue
import com.eltalix.yitui.util.toast
import com.eltalix.yitui.widget.span.KtxSpan
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.isVisible
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_login

    override fun initData() {

        // An empty default means no session has been stored yet.
        val token = getSpValue(MyApp.token, "")

        if (!TextUtils.isEmpty(token)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // A transparent highlight stops a tapped clickable span from showing a colored background.
        loginTreaty.highlightColor = ContextCompat.getColor(this, android.R.color.transparent)
        KtxSpan().with(loginTreaty).apply {
            text("登录/注册表明你已同意")
            text("《使用手册》", foregroundColor = Color.BLUE, clickAble = clickTreaty)
            text("     《隐私协议》", foregroundColor = Color.BLUE, clickAble = clickYinSi)
            // The spans are appended into mSpanBuilder, so the text view shows nothing new until
            // the builder is assigned here.
            mTextView.text = mSpanBuilder
        }
        loginSubmit.click {
            login()
        }
        loginGetCode.click {
            getCode()
        }
        loginWx.click {
            WxOpenUtil.authReq(this)
        }

        // The observer is bound to this activity's lifecycle; only the response's code is used,
        // and the JSON copy is just logged.
        LiveBus.getInstance().with(WxOpenUtil.AUTH_STATE, SendAuth.Resp::class.java)
            .observe(this, Observer<SendAuth.Resp> {
                val json = Gson().toJson(it)
                LogUtils.i("授权结果", json)
                wxLogin(it.code)
            })
    }

    // Property initializers run during construction, so these click handlers exist before initData
    // hands them to the spans.
    private val clickTreaty = ClickTreaty(this)
    private val clickYinSi = ClickYinSi(this)

    private fun getCode() {
        val phoneNumber = loginPhoneEdit.text.toString()
        // Only the length is checked: "1380013800" (10 characters) is rejected, while any 11 or
        // more characters pass.
        if (phoneNumber.length < 11) {
            toast("请输入完整的电话号码")
            return
        }
        scopeDialog {
            val params = mapOf("userPhone" to phoneNumber)
            val baseModel = post<BaseModel<Any>>("appUser/sendMessage") {
                params.forEach { (key, value) -> param(key, value) }
            }.await()
            // A numeric 0 in data reveals the invite-code field, which login() then treats as
            // required.
            if ((baseModel.data as Number).toInt() == 0) {
                loginInviteCode.visibility = View.VISIBLE
                loginInviteCodeName.visibility = View.VISIBLE
            }
            // Runs only after the request has returned, not when the button is first tapped.
            loginGetCode.start()
        }
    }

    private fun wxLogin(authCode: String) {
        scopeDialog {
            val params = mapOf("authCode" to authCode)
            val loginModel = post<LoginModel>("appUser/wxLogin") {
                params.forEach { (key, value) -> param(key, value) }
            }.await()
            val isBinding = loginModel.data.isBinding
            // When isBinding is 1, no token is saved and this activity stays open; the openId goes
            // to BindPhoneActivity under AUTH_CODE.
            if (isBinding == 1) {
                val intent = Intent(this@LoginActivity, BindPhoneActivity::class.java)
                intent.putExtra(BindPhoneActivity.AUTH_CODE, loginModel.data.openId)
                startActivity(intent)
            } else {
                putSpValue(MyApp.token, loginModel.data.token)
                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                intent.putExtra(MainActivity.IS_FIRST_LOGIN, loginModel.data.isFirst)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun login() {
        val phone = loginPhoneEdit.text.toString()
        val code = loginCodeEdit.text.toString()
        if (TextUtils.isEmpty(phone) || phone.length < 11) {
            toast("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码")
            return
        }
        // The invite code is required only when getCode revealed the field; when it stays hidden,
        // its text is still sent as invitationCode.
        val inviteCodeVisible = loginInviteCode.isVisible
        val inviteCode = loginInviteCode.text.toString()
        if (inviteCodeVisible && TextUtils.isEmpty(inviteCode)) {
            toast("请输入邀请码")
            return
        }
        scopeDialog {
            val params = mapOf(
                "userPhone" to phone,
                "code" to code,
                "invitationCode" to inviteCode
            )
            val loginModel = post<LoginModel>("appUser/phone/login") {
                params.forEach { (key, value) -> param(key, value) }
            }.await()
            // The token is saved before navigating, so the check in initData skips this screen on
            // the next launch.
            putSpValue(MyApp.token, loginModel.data.token)
            val intent = Intent(this@LoginActivity, MainActivity::class.java)
            intent.putExtra(MainActivity.IS_FIRST_LOGIN, loginModel.data.isFirst)
            startActivity(intent)
            finish()
        }
    }


}
