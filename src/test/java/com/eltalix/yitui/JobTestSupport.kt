package com.eltalix.yitui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.drake.net.NetConfig
import com.eltalix.yitui.util.AppManager
import com.eltalix.yitui.util.putSpValue
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.time.Duration

/**
 * Runs each test against a fresh backend stand-in on a free port, with the app's host pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class JobTestSupport {

    lateinit var server: BackendServer

    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun startServer() {
        server = BackendServer().apply { start() }
        NetConfig.host = server.url
    }

    /** Stops the server; the activity stack, a process-wide singleton, starts empty for the next test. */
    @After
    fun stopServer() {
        server.stop()
        AppManager.getInstance().finishAllActivity()
    }

    /** Logs the seeded user in as a saved session does. */
    fun loginSeedUser() = app.putSpValue("token", server.tokenFor(SEED_PHONE))

    /** Runs the main looper (requests run on other threads) until [done] or 10 s passed. */
    fun waitFor(what: String = "the screen", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", done())
    }

    companion object {
        const val SEED_PHONE = "13800138000"
        const val SEED_INVITE = "YT0001"

        /** Every text shown under [view], in order. */
        fun texts(view: View): List<String> = when (view) {
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
            else -> emptyList()
        }

        fun texts(activity: Activity) = texts(activity.window.decorView)

        /** The shown view whose text is [text]. */
        fun viewWithText(root: View, text: String): View? = when {
            root is TextView && root.isShown && root.text.toString() == text -> root
            root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
            else -> null
        }
    }
}
