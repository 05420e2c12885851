/*
 * Base for the app's activities. onCreate registers the activity with AppManager and inflates the
 * subclass layout. If that layout has an R.id.toolbar, it becomes the action bar with blank titles
 * and an up arrow. The subclass's initData then runs before initImmersionBar, and onDestroy
 * unregisters the activity through AppManager. The toolbar up arrow and the hardware back key both
 * go through onBaseFinish, which subclasses can override to change how the screen closes.
 */
package com.eltalix.yitui

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.eltalix.yitui.util.AppManager

abstract class BaseActivity : AppCompatActivity() {

    protected var mToolbar: Toolbar? = null

    abstract fun getLayoutResId(): Int

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getInstance().addActivity(this)

        setContentView(getLayoutResId())

        // The toolbar is optional; without it mToolbar stays null and no support action bar is
        // set.
        if (findViewById<Toolbar>(R.id.toolbar) != null) {
            mToolbar = findViewById(R.id.toolbar)
            setSupportActionBar(mToolbar)
            supportActionBar?.let {
                it.title = ""
                it.subtitle = ""
                it.setDisplayHomeAsUpEnabled(true)
            }
        }
        initData()
        initImmersionBar()
    }

    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        // The status bar margin goes on the toolbar if there is one, else on a view_status_bar
        // placeholder, else on nothing.
        if (mToolbar != null) {
            immersionBar.titleBarMarginTop(mToolbar)
        } else if (findViewById<FrameLayout>(R.id.view_status_bar) != null) {
            immersionBar.titleBarMarginTop(findViewById<FrameLayout>(R.id.view_status_bar))
        }
        immersionBar.statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().finishActivity(this)
    }

    open fun setToolbarTitle(@StringRes resId: Int) {
        // The layout must contain toolbar_title, or this throws.
        findViewById<TextView>(R.id.toolbar_title).setText(resId)
    }

    open fun setToolbarTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = title
    }

    open fun setDisplayHomeAsUpEnabled() {
        // This turns the up arrow off. It throws if the layout had no toolbar, since no action bar
        // was set.
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }

    private var lastClick = 0L

    /**
     * Debounce: a call accepted at t makes a call at t+600 ms return false without moving
     * lastClick, and a call at t+1200 ms return true. Since lastClick starts at 0, the first call
     * returns true.
     */
    protected open fun fastClick(): Boolean = if (System.currentTimeMillis() - lastClick <= 1000) {
        false
    } else {
        lastClick = System.currentTimeMillis()
        true
    }

    override  fun onSupportNavigateUp(): Boolean {
        onBaseFinish()
        return true
    }

    protected open fun onBaseFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition()
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBaseFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
