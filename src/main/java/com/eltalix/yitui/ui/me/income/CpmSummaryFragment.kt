package com.eltalix.yitui.ui.me.income

import android.content.Intent
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.updateData
import com.drake.net.Get
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.dslitem.CpmSummaryItem
import com.eltalix.yitui.model.IncomeSummaryModel
import com.eltalix.yitui.model.IncomeSummaryRecord

/**
 * 收益汇总-CPM: the user's advert earnings per mini-program, paged.
 */
class CpmSummaryFragment : BaseRecyclerFragment() {

    private var mCurrentPage = 1
    private var mPageSize = 10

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
            val model = Get<IncomeSummaryModel>("applet/tikOrderData/getEarnings/$page/$mPageSize/1").await()
            dslAdapter.updateData {
                updatePage = page
                pageSize = mPageSize
                updateDataList = model.data.records
                updateOrCreateItem = { oldItem, data, _ ->
                    ((oldItem as? CpmSummaryItem) ?: CpmSummaryItem()).apply {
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
            mRefreshLayout.isRefreshing = false
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
            CpmSummaryLoadErrorHandler(this@CpmSummaryFragment)(this, it)
        }
    }
}
