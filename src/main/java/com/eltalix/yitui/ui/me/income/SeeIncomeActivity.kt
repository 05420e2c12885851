/*
 * Shows one applet's income as a recycler list, fetched for the applet name from the launching
 * intent and a selected time. On setup the list gets its initial adapter and a loading status, and
 * each refresh calls loadData, which stores the response in mSeeIncomeModel. loadData then adds or
 * rebinds either a CPS item or a CPM item, plus a user-cases item and the intro item, and sets the
 * list status to normal or error. Picking a date in the time picker, which the CPM item's bind
 * override can open, changes the shared time field and reloads. A separate tab routine swaps
 * fragments in a frame, keeping one fragment per tab name.
 */
package com.eltalix.yitui.ui.me.income

import android.content.ClipData
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.findItemByTag
import com.angcyo.dsladapter.renderEmptyItem
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.drake.net.Get
import com.drake.net.utils.scopeNetLife
import com.gyf.immersionbar.ImmersionBar
import com.eltalix.yitui.BaseRecyclerActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.CpmIncomeItem
import com.eltalix.yitui.dslitem.IncomeUserCasesItem
import com.eltalix.yitui.dslitem.SeeIncomeInforItem
import com.eltalix.yitui.model.SeeIncomeData
import com.eltalix.yitui.model.SeeIncomeModel
import com.eltalix.yitui.util.dp2px
import com.eltalix.yitui.util.getClipboardManager
import com.kongzue.dialog.v3.MessageDialog

class SeeIncomeActivity : BaseRecyclerActivity() {

    companion object {

        //用户案例
        private const val USER_CASES_ITEM = "user_cases_item"
        private const val INFOR_ITEM = "infor_item"
        internal const val INTRO_ITEM = "intro_item"

        const val CPM = "cpm"
        const val CPS = "cps"

        /**
         * 小程序名
         */
        const val APPLET_NAME = "appletName"

        /**
         * 小程序类型
         */
        const val APPLET_TYPE = "appletType"
    }

    /**
     * Read from the intent once, on first use, and then placed in the request path by loadData.
     */
    private val mAppletName: String? by lazy {
        intent.getStringExtra(APPLET_NAME)
    }

    /**
     * Last fetched response; cpm, cps and the user-cases step all read it, so loadData assigns it
     * before calling them.
     */
    private var mSeeIncomeModel: SeeIncomeModel? = null

    /**
     * The top margin goes on the toolbar when there is one, otherwise on the status-bar
     * placeholder view if the layout has it.
     */
    override fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        mToolbar?.let {
            it.setBackgroundColor(ContextCompat.getColor(this, R.color.color_74A2A2))
            immersionBar.titleBarMarginTop(it)
        } ?: let {
            if (findViewById<FrameLayout>(R.id.view_status_bar) != null) {
                immersionBar.titleBarMarginTop(findViewById<FrameLayout>(R.id.view_status_bar))
            }
        }
        immersionBar.statusBarColor(R.color.color_74A2A2)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        setToolbarTitle(R.string.see_income)
        renderAdapter(SeeIncomeInitAdapter(this))
        // 加载中
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
    }

    /**
     * Built on the first call to showTimePicker and reused after that, so the listener always
     * writes to this activity.
     */
    private var pvTime: TimePickerView? = null
    private var mType: Int = 0

    /**
     * Starts at the current time in milliseconds and is sent as the last path segment of the
     * income request.
     */
    private var time: Long = System.currentTimeMillis()

    internal fun showTimePicker() {
        if (pvTime == null) {
            pvTime = TimePickerBuilder(
                this,
                OnTimeSelectListener { date, _ ->
                    time = date.time
                    val cpmItem =
                        dslAdapter.findItemByTag(CPM, false) as CpmIncomeItem
                    // The item shows the newly picked time straight away, before the reload below
                    // returns with fresh data.
                    cpmItem.mTime = time
                    cpmItem.updateAdapterItem()
                    loadData()
                }
            ).setCancelText("取消").setSubmitText("确定").build()
        }
        pvTime?.show()
    }

    /**
     * An empty explanation shows a notice. Otherwise the text is copied to the clipboard, and the
     * confirmation appears only when a clipboard manager is found.
     */
    internal fun spreadClick(data: SeeIncomeData, it: View) {
        if (TextUtils.isEmpty(data.appletExplain)) {
            MessageDialog.build(this).apply {
                setTitle("温馨提示")
                setMessage("此项目无案例说明")
                setOkButton("确定")
            }.show()
        } else {
            //获取剪贴板管理器：
            val cm = it.context.getClipboardManager()
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", data.appletExplain)
            // With no clipboard manager, nothing is copied and no dialog appears.
            if (cm != null) {
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData)

                MessageDialog.build(this).apply {
                    setTitle("复制成功")
                    setMessage("请打开抖音APP查看")
                    setOkButton("确定")
                }.show()
            }
        }
    }

    override fun onRefresh() {
        loadData()
    }

    private fun loadData() {
        scopeNetLife {
            // For example, applet name A and time T request
            // applet/tikOrderData/getOneEarnings/A/T.
            mSeeIncomeModel = Get<SeeIncomeModel>("applet/tikOrderData/getOneEarnings/$mAppletName/$time").await()

            // Type 0 selects the CPS item. Any other type, or a null model or data, selects the
            // CPM item.
            if (mSeeIncomeModel?.data?.type == 0) {
                cps()
            } else {
                cpm()
            }

            mSeeIncomeModel?.let {
                it.data?.let {
                    if (it.caseVo != null) {
                        // The spacer and the item are added only on the first load that has case
                        // data; later loads just rebind it. When caseVo is null, an existing item
                        // keeps its old data.
                        if (dslAdapter.findItemByTag(USER_CASES_ITEM) == null) {
                            dslAdapter.renderEmptyItem(dp2px(9))
                            val item = IncomeUserCasesItem()
                            item.itemData = mSeeIncomeModel?.data
                            item.itemTag = USER_CASES_ITEM
                            dslAdapter.addLastItem(item)
                        } else {
                            dslAdapter.findItemByTag(USER_CASES_ITEM)?.let { item ->
                                item.itemData = mSeeIncomeModel?.data
                                item.updateAdapterItem()
                            }
                        }
                    }
                }
            }

            // Only rebinds an intro item that is already in the adapter; loadData never adds one.
            dslAdapter.findItemByTag(INTRO_ITEM, false)?.let { item ->
                item.itemData = mSeeIncomeModel?.data
                item.updateAdapterItem()
            }

            // 正常
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            // Any failure in the request or the list updates lands here; LoadDataFinally then runs
            // after either path.
            it.printStackTrace()
            // 错误
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally(LoadDataFinally(this))
    }

    //CPM
    private fun cpm() {
        // A find-or-create by tag, so repeated loads update one CPM item instead of adding another
        // each time.
        if (dslAdapter.findItemByTag(CPM) == null) {
            val item = CpmIncomeItem()
            item.itemData = mSeeIncomeModel?.data
            // Seeds the item with the time that was just queried, so its date matches the data.
            item.mTime = time
            item.itemTag = CPM
            // The override receives this activity; its click handler reaches showTimePicker
            // through it.
            item.itemBindOverride = CpmBindOverride(this)
            dslAdapter.addLastItem(item)
        } else {
            dslAdapter.findItemByTag(CPM, false)?.let { item ->
                item.itemData = mSeeIncomeModel?.data
                item.updateAdapterItem()
            }
        }
    }

    //CPS
    private fun cps() {
        // Works like cpm(): the CPS item is added once, then rebound on later loads.
        if (dslAdapter.findItemByTag(CPS) == null) {
            val item = SeeIncomeInforItem()
            item.itemTag = CPS
            item.itemData = mSeeIncomeModel?.data
            dslAdapter.addLastItem(item)
        } else {
            dslAdapter.findItemByTag(CPS, false)?.let { item ->
                item.itemData = mSeeIncomeModel?.data
                item.updateAdapterItem()
            }
        }
    }

    /**
     * Name of the tab most recently passed to setTabSelection.
     */
    private var mName: String = ""
    /**
     * One fragment per tab name, so switching back shows the existing fragment instead of building
     * a new one.
     */
    private val fragmentMap: MutableMap<String, Fragment> = mutableMapOf()

    /**
     * Hides every cached fragment and re-enables both buttons, then shows or creates the chosen
     * tab's fragment and disables its button. mType is 1 for CPM and 0 for CPS, the same codes the
     * response's type uses in loadData.
     */
    private fun setTabSelection(name: String, itemIncomeTabCPM: RadioButton, itemIncomeTabCPS: RadioButton) {
        mName = name
        val transaction = supportFragmentManager.beginTransaction()

        hideFragments(transaction, itemIncomeTabCPM, itemIncomeTabCPS)

        when (name) {
            CPM -> {
                mType = 1
                var currentFragment = fragmentMap[name]
                // A new fragment is made, added under its tag and cached only when the map has
                // none for this name; otherwise the cached one is shown.
                if (currentFragment == null || transaction.show(currentFragment) == null) {
                    currentFragment = CpmIncomeFragment(mAppletName)
                    transaction.add(R.id.itemIncomeTabFrame, currentFragment, CPM)
                    // Allows the added fragment to reach the resumed state.
                    transaction.setMaxLifecycle(currentFragment, Lifecycle.State.RESUMED)
                    fragmentMap[name] = currentFragment
                }
                itemIncomeTabCPM.isEnabled = false
            }
            CPS -> {
                mType = 0
                var currentFragment = fragmentMap[name]
                if (currentFragment == null || transaction.show(currentFragment) == null) {
                    currentFragment = CpsIncomeFragment(mAppletName)
                    transaction.add(R.id.itemIncomeTabFrame, currentFragment, CPS)
                    transaction.setMaxLifecycle(currentFragment, Lifecycle.State.RESUMED)
                    fragmentMap[name] = currentFragment
                }
                itemIncomeTabCPS.isEnabled = false
            }
        }
        // Unlike commit, this does not throw if the activity has already saved its state.
        transaction.commitAllowingStateLoss()
    }

    // 隐藏所有的fragment
    private fun hideFragments(transaction: FragmentTransaction, itemIncomeTabCPM: RadioButton, itemIncomeTabCPS: RadioButton) {
        // map关联上的fragment都进行隐藏
        for ((_, fragment) in fragmentMap) {
            // Every cached fragment is hidden first, so only the chosen one stays visible in the
            // frame.
            transaction.hide(fragment)
        }
        itemIncomeTabCPM.isEnabled = true
        itemIncomeTabCPS.isEnabled = true
    }

    /**
     * Layout with the recycler that the base class fills.
     */
    override fun getLayoutResId(): Int = R.layout.activity_no_style_recycler
}
