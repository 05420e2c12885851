/*
 * Hosts two tabs, home and me, in one container and switches between them with a radio group. Each
 * switch is one transaction: setTabSelection calls hideFragments to hide every cached fragment,
 * then shows the chosen one or adds it. fragmentMap is the state the two methods share, and
 * initData refills it from the fragment manager before it selects the home tab. The selected
 * button stays disabled until another tab is chosen. On first login a protocol dialog opens after
 * a delay, and finishing the activity moves its task to the back instead of closing it.
 */
package com.eltalix.yitui.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.MyApp
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.R
import com.eltalix.yitui.ui.home.HomeFragment
import com.eltalix.yitui.ui.me.MeFragment
import com.eltalix.yitui.util.webDialogShow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity() {

    /**
     * Records the last selected tab key; in this class it is only written.
     */
    private var mName = ""

    /**
     * 首次登录 跳转过来的标记
     */
    private val mIsFirstLogin by lazy {
        // Read once on first access; it is 0 when the extra is absent, so only a value of exactly
        // 1 triggers the dialog.
        intent.getIntExtra(IS_FIRST_LOGIN, 0)
    }

    override fun onResume() {
        super.onResume()
        MyApp.app.checkUpdateApp() // 检查版本升级
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Maps MAIN_HOME and MAIN_ME to their fragments so later switches reuse them.
     */
    private var fragmentMap: MutableMap<String, Fragment> = emptyMap<String,Fragment>().toMutableMap()

    override fun initData() {
        val mainHome: RadioButton = findViewById(R.id.mainHome)
        // Checking the button here comes before the listener is attached, so it does not trigger a
        // switch; the tab is selected explicitly below.
        mainHome.isChecked = true
        // After a recreation the fragment manager holds the tagged fragments again: they are cached,
        // so they are reused and hidden rather than added a second time.
        supportFragmentManager.findFragmentByTag("home")?.let { fragmentMap[MAIN_HOME] = it }
        supportFragmentManager.findFragmentByTag("me")?.let { fragmentMap[MAIN_ME] = it }
        // The home tab is shown first, so fragmentMap must already hold any restored fragments at
        // this point.
        setTabSelection(MAIN_HOME)
        val mainGroup: RadioGroup = findViewById(R.id.mainRadioGroup)
        // Listens for the user changing tabs after startup.
        mainGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.mainHome -> {
                    setTabSelection(MAIN_HOME)
                }
                R.id.mainMe -> {
                    setTabSelection(MAIN_ME)
                }
            }
        }
        if (mIsFirstLogin == 1) {
            // Only on first login, the protocol dialog opens 2000 ms later, on the main thread; the
            // wait ends with this activity, and a recreated one opens it again.
            scopeNetLife { // 启动一个随界面销毁而取消的协程
                delay(2000L) // 非阻塞的等待 2 秒钟（默认时间单位是毫秒）
                withContext(Dispatchers.Main) {
                    webDialogShow(
                        this@MainActivity,
                        getText(R.string.setting_spread_protocol).toString(),
                        "https://yt.example/agreement/push"
                    )
                }
            }
        }
    }

    override fun onBaseFinish() {
        // The task moves to the background and the activity stays alive, so its fragments and
        // state survive.
        moveTaskToBack(false)
    }

    /**
     * The disabled button marks the current tab, so the user cannot select it again until
     * hideFragments re-enables both buttons on the next switch.
     */
    private fun setTabSelection(name: String) {
        mName = name
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideFragments(fragmentTransaction)
        when (name) {
            MAIN_HOME -> {
                val homeFragment = fragmentMap[MAIN_HOME]
                // show returns the transaction itself, so a new HomeFragment is added only when
                // none is cached under MAIN_HOME.
                if (homeFragment == null || fragmentTransaction.show(homeFragment) == null) {
                    val fragment = HomeFragment()
                    val tag = "home"
                    // The tag "home" must match the lookup in initData, or a recreated activity
                    // would add a second home fragment.
                    fragmentTransaction.add(R.id.mainFrame, fragment, tag)
                    // The maximum lifecycle state is set to RESUMED, so the new fragment can be
                    // fully resumed.
                    fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    fragmentMap[MAIN_HOME] = fragment
                }
                val mainHome: RadioButton = findViewById(R.id.mainHome)
                mainHome.isEnabled = false
            }
            // 我的
            MAIN_ME -> {
                val meFragment = fragmentMap[MAIN_ME]
                if (meFragment == null || fragmentTransaction.show(meFragment) == null) {
                    val fragment = MeFragment()
                    val tag = "me"
                    // The tag "me" pairs with the findFragmentByTag("me") lookup in initData.
                    fragmentTransaction.add(R.id.mainFrame, fragment, tag)
                    fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                    fragmentMap[MAIN_ME] = fragment
                }
                val mainMe: RadioButton = findViewById(R.id.mainMe)
                mainMe.isEnabled = false
            }
        }
        // Lets the commit go through even after state is saved; the change may then be lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun hideFragments(fragmentTransaction: FragmentTransaction) {
        // Every cached fragment is hidden, including the one about to be shown. The show call that
        // follows in the same transaction makes it visible again.
        fragmentMap.forEach {
            fragmentTransaction.hide(it.value)
        }
        // 释放底部点击
        findViewById<RadioButton>(R.id.mainHome).isEnabled = true
        findViewById<RadioButton>(R.id.mainMe).isEnabled = true
    }

    companion object {
        /**
         * 首次登录的标志
         */
        const val IS_FIRST_LOGIN = "is_first_login"

        private const val MAIN_HOME = "main_home"

        private const val MAIN_ME = "main_me"

    }
}
