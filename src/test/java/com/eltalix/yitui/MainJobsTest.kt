package com.eltalix.yitui

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import com.drake.net.Get
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeNet
import com.eltalix.yitui.open.wx.WxOpenUtil
import com.eltalix.yitui.ui.MainActivity
import com.eltalix.yitui.ui.login.LoginActivity
import com.eltalix.yitui.util.DownloadService
import com.eltalix.yitui.util.putSpValue
import com.eltalix.yitui.util.sp
import com.tencent.mm.opensdk.constants.ConstantsAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainJobsTest : JobTestSupport() {

    /** Job 5: Home and Me tabs switch fragments, the agreement dialog follows a first login, back moves the task back. */
    @Test
    fun mainTabsAgreementAndBack() {
        loginSeedUser()
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.IS_FIRST_LOGIN, 1)).setup()
        var main = controller.get()
        val home = main.supportFragmentManager.findFragmentByTag("home")!!
        assertTrue(home.isVisible)
        main.findViewById<TextView>(R.id.mainMe).performClick()
        idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("me")!!.isVisible)
        assertFalse(home.isVisible)
        main.findViewById<TextView>(R.id.mainHome).performClick()
        idle()
        assertTrue(home.isVisible)
        assertFalse(main.supportFragmentManager.findFragmentByTag("me")!!.isVisible)

        // Recreated (e.g. rotated), it reuses the restored fragments instead of adding a second home.
        main = controller.recreate().get()
        assertEquals(1, main.supportFragmentManager.fragments.count { it.tag == "home" })
        assertTrue(main.supportFragmentManager.findFragmentByTag("home")!!.isVisible)
        assertFalse(main.supportFragmentManager.findFragmentByTag("me")!!.isVisible)

        val agreement = main.getString(R.string.setting_spread_protocol)
        waitFor("the agreement dialog") { dialog { shadowOf(it).title == agreement } != null }

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
    }

    /** Job 6: the optional update downloads through DownloadService and installs; a forced one shows the progress dialog. */
    @Test
    fun updateDownloadsAndInstalls() {
        loginSeedUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the update dialog") { dialog { shadowOf(it).title == "V1.1.0更新" } != null }
        // Plays the system's part of bindService: the real DownloadService is connected and gets the bound Intent.
        val serviceController = Robolectric.buildService(DownloadService::class.java).create()
        val service = serviceController.get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java), service.DownloadBinder())
        dialog { shadowOf(it).title == "V1.1.0更新" }!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        service.onBind(shadowOf(app).nextStartedService)
        idle()
        val request = shadowOf(shadowOf(service.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(server.url + "files/yitui-test-1.1.0.apk", request.uri.toString())

        // The download manager finishes the download and broadcasts it.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://${app.packageName}.fileprovider/download/yitui-test-1.1.0.apk", install.dataString)
        // A later change in the downloads provider, then the service ends.
        service.contentResolver.notifyChange(Uri.parse("content://downloads/my_downloads/0"), null)
        idle()
        serviceController.destroy()

        server.addRelease("test", "2.0.0", 1)
        main.pause().resume()
        waitFor("the progress dialog") { dialog { it.findViewById<TextView>(R.id.update_apk_title)?.text == "V2.0.0更新" } != null }
        val forced = shadowOf(app).nextStartedService
        assertEquals(server.url + "files/yitui-test-2.0.0.apk", forced.getStringExtra("download_url"))

        // This download fails: the service says so, and can then be destroyed.
        val failing = Robolectric.buildService(DownloadService::class.java).create()
        failing.get().onBind(forced)
        shadowOf(shadowOf(service.getSystemService(DownloadManager::class.java)).getRequest(1)).status = DownloadManager.STATUS_FAILED
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L))
        idle()
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        failing.destroy()
    }

    /** Job 7: a request answered 401 shows the expiry dialog; its OK clears the preferences and returns to login. */
    @Test
    fun unknownTokenExpiresTheSession() {
        app.putSpValue("token", "unknown")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the expiry dialog") { expiry() != null }
        // The request that was answered 401 fails with that code.
        var failure: Throwable? = null
        scopeNet { Get<String>("applet/getType").await() }.catch { failure = it }
        waitFor("the failure") { failure != null }
        assertEquals(401, (failure as ResponseException).code)
        expiry()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(app.sp().all.isEmpty())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(main.isFinishing)
    }

    /** Job 20: WeChat's refresh broadcast reaches the manifest's AppRegister, which registers the app with WeChat. */
    @Test
    fun weChatRefreshRegistersTheApp() {
        app.sendBroadcast(Intent(ConstantsAPI.ACTION_REFRESH_WXAPP))
        idle()
        val register = shadowOf(app).broadcastIntents.single { it.action == ConstantsAPI.ACTION_HANDLE_APP_REGISTER }
        assertEquals("weixin://registerapp?appid=" + WxOpenUtil.APP_ID, register.getStringExtra(ConstantsAPI.CONTENT))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun dialog(match: (AlertDialog) -> Boolean) =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && match(it) }

    private fun expiry() = dialog { shadowOf(it).message == "登录失效，前往重新登录" }
}
