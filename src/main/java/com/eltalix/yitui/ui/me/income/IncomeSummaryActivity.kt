/*
 * Hosts two income fragments in one frame and switches between them with a tab layout. fragmentMap
 * caches one fragment per tag. setTabSelection hides every cached fragment in a single
 * transaction, then shows the one for the requested tag, or creates, adds and caches it on first
 * use. The tab starts at index 1 with the CPM fragment shown, and later user selections map index
 * 0 to CPS and any other index to CPM.
 */
package com.eltalix.yitui.ui.me.income

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.angcyo.tablayout.DslTabLayout
import com.eltalix.yitui.BaseActivity
import com.eltalix.yitui.R

class IncomeSummaryActivity : BaseActivity() {
    /**
     * Keyed by the CPM and CPS tags, with at most one fragment for each, so a tag is never added
     * twice while its fragment is cached.
     */
    private val fragmentMap: MutableMap<String, Fragment> = mutableMapOf()

    private var mName = ""

    override fun initData() {
        setToolbarTitle(R.string.me_income_summary)

        findViewById<DslTabLayout>(R.id.itemIncomeTab).setCurrentItem(1, true, true)
        // After a recreation the fragment manager holds the tagged fragments again: they are cached
        // so that they are reused and hidden rather than added a second time.
        listOf(CPM, CPS).forEach { tag -> supportFragmentManager.findFragmentByTag(tag)?.let { fragmentMap[tag] = it } }
        setTabSelection(CPM)

        findViewById<DslTabLayout>(R.id.itemIncomeTab).configTabLayoutConfig {
            setOnSelectIndexChange { _, selectIndexList, reselect, fromUser ->
                tabLayout.dslSelector.updateStyle()

                // The fragment is switched only for a selection the user made.
                if (fromUser) {
                    // Only the first selected index decides which fragment is shown.
                    if (selectIndexList[0] == 0) {
                        setTabSelection(CPS)
                    } else {
                        setTabSelection(CPM)
                    }
                }
            }
        }
    }



    /**
     * Stores the tag in mName and rebuilds visibility from scratch on each call, so asking for the
     * tag already shown just hides and re-shows that fragment.
     */
    fun setTabSelection(name: String) {
        mName = name
        val transaction = supportFragmentManager.beginTransaction()

        // 先隐藏所有的fragment
        hideFragments(transaction)

        when (name) {
            CPM -> {
                val cpmSummaryFragment = fragmentMap[CPM]
                if (cpmSummaryFragment == null || transaction.show(cpmSummaryFragment) == null) {
                    CpmSummaryFragment().let {
                        // The fragment is added under its tag so that the findFragmentByTag lookup
                        // in initData can find it again after a recreation.
                        transaction.add(R.id.itemIncomeTabFrame, it, CPM)
                        transaction.setMaxLifecycle(it, Lifecycle.State.RESUMED)
                        fragmentMap[CPM] = it
                    }

                }
            }

            CPS -> {
                val cpsSummaryFragment= fragmentMap[CPS]
                if (cpsSummaryFragment == null || transaction.show(cpsSummaryFragment) == null) {
                    CpsSummaryFragment().let {
                        transaction.add(R.id.itemIncomeTabFrame, it, CPS)
                        transaction.setMaxLifecycle(it, Lifecycle.State.RESUMED)
                        fragmentMap[CPS] = it
                    }

                }
            }
        }

        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved; such a change may then be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        // This hides each cached fragment, including the one about to be shown; the show call
        // later in the same transaction makes that one visible again.
        fragmentMap.forEach { (_, u) ->
            transaction.hide(u)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_income_summary
    }

    companion object {
        const val CPM = "cpm"
        const val CPS = "cps"
    }
}
