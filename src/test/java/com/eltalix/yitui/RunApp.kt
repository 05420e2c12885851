package com.eltalix.yitui

import android.os.Looper
import com.drake.net.NetConfig
import com.eltalix.yitui.ui.login.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Not a test: the README's command that starts the app in Robolectric against a running backend stand-in
 * (-Dhost) and prints what the login screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        NetConfig.host = System.getProperty("host", "http://127.0.0.1:8080/")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("LoginActivity against ${NetConfig.host} shows: ${JobTestSupport.texts(login)}")
    }
}
