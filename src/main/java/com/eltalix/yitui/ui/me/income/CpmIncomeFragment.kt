/*
 * Shows one mini-program's CPM earnings in a single row. onInitBaseLayoutAfter turns off
 * pull-to-refresh, renders one CpmIncomeItem tagged CPM_ITEM and calls onRefresh. onRefresh
 * fetches the figures and pushes them into the row it finds by that tag. A failed request switches
 * the adapter to its error status, and after any outcome CpmIncomeLoadDataFinally stops the
 * refresh indicator.
 */
package com.eltalix.yitui.ui.me.income

import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.findItemByTag
import com.drake.net.Get
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.dslitem.CpmIncomeItem
import com.eltalix.yitui.model.SeeIncomeModel

/**
 * The CPM twin of CpsIncomeFragment: one mini-program's advert figures of today.
 */
class CpmIncomeFragment(private val mAppletName: String?) : BaseRecyclerFragment() {

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        mRefreshLayout.isEnabled = false
        renderAdapter {
            dslItem(CpmIncomeItem()) {
                itemTag = CPM_ITEM
                // mTime is stamped with the moment the row is built.
                mTime = System.currentTimeMillis()
            }
        }
        onRefresh()
    }

    override fun onRefresh() {
        scopeNetLife {
            // The name goes into the path through a string template, so a null mAppletName becomes
            // the text "null" in the URL.
            val model = Get<SeeIncomeModel>("applet/tikOrderData/getOneEarnings/$mAppletName/1/null").await()
            // If no row carries the tag, the data is dropped, but the status below still becomes
            // normal.
            dslAdapter.findItemByTag(CPM_ITEM, false)?.apply {
                itemData = model.data
                updateAdapterItem()
            }
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally(CpmIncomeLoadDataFinally(this))
    }

    companion object {
        private const val CPM_ITEM = "cpm_item"
    }
}
