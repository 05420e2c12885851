/*
 * Binds a phone number to an account using an auth code passed in the launching intent. getCode
 * requests an SMS code, and its response decides whether the invitation-code field is shown. login
 * later reads that field's visibility to decide whether an invitation code is required. On
 * success, login posts phone, SMS code, auth code and invitation code, saves the returned token,
 * opens MainActivity with the first-login flag and calls AppManager's finishAllActivity.
 */
package com.eltalix.yitui.ui.login

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.drake.net.post
import com.drake.net.utils.scopeDialog
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.BaseModel
import com.eltalix.yitui.model.LoginModel
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.util.AppManager
import com.eltalix.yitui.util.putSpValue
import com.eltalix.yitui.util.toast
import com.eltalix.yitui.widget.CountDownButton
import com.eltalix.yitui.widget.roundview.RoundButton
import com.eltalix.yitui.widget.roundview.RoundEditText
import com.eltalix.yitui.widget.span.KtxSpan
import com.yanzhenjie.kalle.JsonBody
import com.yx.hospitalonline.utils.click
import com.yx.hospitalonline.utils.isVisible
import org.json.JSONObject

class BindPhoneActivity : BaseActivity() {

    companion object {
        const val AUTH_CODE = "authCode"
    }

    /**
     * Read lazily on first access, so the intent is queried only when login builds its request
     * body; it is null if the extra is absent, and is sent under the key "openId".
     */
    private val mAuthCode: String? by lazy {
        intent.getStringExtra(AUTH_CODE)
    }

    private val clickTreaty = object : ClickableSpan() {
        override fun onClick(widget: View) {
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initData() {
        // A transparent highlight keeps the tapped span from showing a colored background when
        // pressed.
        findViewById<AppCompatTextView>(R.id.loginTreaty).highlightColor =
            ContextCompat.getColor(this, android.R.color.transparent)
        // Builds the agreement line from two segments, and only the bracketed second segment
        // carries clickTreaty.
        KtxSpan().with(findViewById<AppCompatTextView>(R.id.loginTreaty)).apply {
            text("登录/注册表明你已同意", underline = false)
            text("《使用手册》", underline = false, foregroundColor = Color.BLUE, clickAble = clickTreaty)
            mTextView.text = mSpanBuilder
        }
        findViewById<RoundButton>(R.id.loginSubmit).click {
            login()
        }
        findViewById<CountDownButton>(R.id.loginGetCode).click {
            getCode()
        }
    }

    private fun getCode() {
        val phone = findViewById<AppCompatEditText>(R.id.loginPhoneEdit).text.toString()
        // Only the length is checked, so any input of 11 or more characters is accepted as a phone
        // number.
        if (phone.length < 11) {
            toast("请输入完整的电话号码")
            return
        }
        scopeDialog {
            val body = mapOf("userPhone" to phone)
            // The request body is the JSON object {"userPhone": phone}.
            val sendMessageData = post<BaseModel<Any>>("appUser/sendMessage") {
                this.body(JsonBody(JSONObject(body).toString()))
            }.await()
            // A result of 0 means the number is new and an invitation code is required
            if ((sendMessageData.data as Number).toInt() == 0) {
                findViewById<RoundEditText>(R.id.loginInviteCode).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.loginInviteCodeName).visibility = View.VISIBLE
            }
            // The countdown starts only after the request returns, so a failed send leaves the
            // button ready for another try.
            findViewById<CountDownButton>(R.id.loginGetCode).start()
        }
    }

    private fun login() {
        val phone = findViewById<AppCompatEditText>(R.id.loginPhoneEdit).text.toString()
        val code = findViewById<RoundEditText>(R.id.loginCodeEdit).text.toString()
        // The length check alone already rejects an empty string.
        if (TextUtils.isEmpty(phone) || phone.length < 11) {
            toast("请输入手机号")
            return
        }
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码")
            return
        }
        // The field is visible only if an earlier getCode response returned 0; when hidden, its
        // text is still sent as invitationCode.
        val isInviteCode = findViewById<RoundEditText>(R.id.loginInviteCode).isVisible
        val inviteCode = findViewById<RoundEditText>(R.id.loginInviteCode).text.toString()
        if (isInviteCode && TextUtils.isEmpty(inviteCode)) {
            toast("请输入邀请码")
            return
        }
        scopeDialog {
            val body = mapOf(
                "userPhone" to phone,
                "code" to code,
                "openId" to mAuthCode,
                "invitationCode" to inviteCode
            )
            val loginData = post<LoginModel>("appUser/wx/login") {
                this.body(JsonBody(JSONObject(body).toString()))
            }.await()
            // The token is saved under the MyApp.token key before MainActivity is started.
            putSpValue(MyApp.token, loginData.data.token)
            startActivity(
                Intent(
                    this@BindPhoneActivity,
                    MainActivity::class.java
                ).putExtra(MainActivity.IS_FIRST_LOGIN, loginData.data.isFirst)
            )
            // This runs after startActivity has been called for MainActivity.
            AppManager.getInstance().finishAllActivity()
        }
    }
}
