/*
 * Shows a paged list of the user's earnings per mini-program for one type. Refresh asks for page 1
 * and load-more asks for the next page, and both go through loadData. loadData records the page,
 * requests it and lets updateData merge the records into rows made by createItem. Each row opens
 * SeeIncomeActivity with its applet name, and after every load, failed or not, the subclass's
 * onLoadEnd runs.
 */
package com.eltalix.yitui.ui.me.income

import android.content.Intent
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.updateData
import com.drake.net.Get
import com.drake.net.scope.AndroidScope
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.model.IncomeSummaryModel
import com.eltalix.yitui.model.IncomeSummaryRecord

/**
 * 收益汇总 of one type (0 CPS, 1 CPM): the user's earnings per mini-program, paged; a row opens its detail.
 */
abstract class SummaryFragment(private val type: Int) : BaseRecyclerFragment() {

    /**
     * The page of the latest request, set before the request is sent; load-more asks for this
     * value plus one, so after loadData(1) it requests page 2.
     */
    private var mCurrentPage = 1
    /**
     * The page size sent in the URL and passed to updateData together with the page number.
     */
    private var mPageSize = 10

    /** A row of this type. */
    abstract fun createItem(): DslAdapterItem

    /** Stops the refresh once a load ended, failed or not. */
    abstract fun onLoadEnd(scope: AndroidScope, e: Throwable?)

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
        dslAdapter.dslLoadMoreItem.onLoadMore = { loadData(mCurrentPage + 1) }
        onRefresh()
    }

    override fun onRefresh() {
        loadData(1)
    }

    private fun loadData(page: Int) {
        mCurrentPage = page
        scopeNetLife {
            // The path carries page, size and type; for example, page 2 of CPM requests
            // getEarnings/2/10/1.
            val model = Get<IncomeSummaryModel>("applet/tikOrderData/getEarnings/$page/$mPageSize/$type").await()
            dslAdapter.updateData {
                updatePage = page
                pageSize = mPageSize
                updateDataList = model.data.records
                // A row that updateData already has is reused; otherwise createItem makes a new
                // one. The click is reassigned on every call, so it opens the record bound last,
                // and the cast expects every record to be an IncomeSummaryRecord.
                updateOrCreateItem = { oldItem, data, _ ->
                    (oldItem ?: createItem()).apply {
                        // 查看收益详情
                        itemClick = {
                            startActivity(
                                Intent(mContext, SeeIncomeActivity::class.java)
                                    .putExtra(SeeIncomeActivity.APPLET_NAME, (data as IncomeSummaryRecord).appletName)
                            )
                        }
                    }
                }
            }
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally { onLoadEnd(this, it) }
    }
}
