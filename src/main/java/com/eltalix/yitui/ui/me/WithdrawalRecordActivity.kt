/*
 * Shows a paged list of withdrawal records under a header item that holds their total. Setup sets
 * the loading status, adds the header tagged CENSUS_TAG and wires load-more. A refresh loads page
 * 1, and load-more loads the next page after a delay. loadData fetches one page on an IO
 * coroutine, writes the sum into the header and merges the records into the adapter. It then sets
 * the empty, normal or error status and stops the refresh spinner.
 */
package com.eltalix.yitui.ui.me

import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.findItemByTag
import com.angcyo.dsladapter.updateData
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerActivity
import com.eltalix.yitui.dslitem.WithdrawalCensusItem
import com.eltalix.yitui.dslitem.WithdrawalRecordItem
import com.eltalix.yitui.model.WithdrawalRecordModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * @Describe 提现记录
 */
class WithdrawalRecordActivity : BaseRecyclerActivity() {

    companion object{
        /**
         * loadData finds the header item by this tag, so it must match the tag set in
         * onInitBaseLayoutAfter.
         */
        private const val CENSUS_TAG = "census_tag"
    }
    /**
     * Set at the start of loadData, before the request finishes, so it holds the last requested
     * page even when that request fails.
     */
    var mCurrentPage:Int = 1
    private var mPageSize : Int = 10

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        setToolbarTitle("提现记录")
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
        renderAdapter {
            //添加一个顶部Item
            changeHeaderItems {
                it.add(WithdrawalCensusItem().apply {
                    itemTag = CENSUS_TAG
                })
            }
        }
        initLoadMore()
    }

    private fun initLoadMore() {
        dslAdapter.dslLoadMoreItem.onLoadMore = {
            mDslViewHolder.postDelay(2000L) {
                loadData(mCurrentPage + 1)
            }
        }
    }

    override fun onRefresh() {
        loadData(1)
    }


    fun loadData(page: Int) {
        mCurrentPage = page
        scopeNetLife {

            // For example, page 3 with the page size of 10 gives
            // "appUser/tikPay/getWithdrawList/3/10".
            val url = "appUser/tikPay/getWithdrawList/$mCurrentPage/$mPageSize"
            val model = async(Dispatchers.IO) {
                val response = Kalle.get(NetConfig.host + url)
                    .tag(null)
                    .cacheKey(url)
                    .cacheMode(CacheMode.HTTP)
                    .perform<WithdrawalRecordModel, ResponseException>(WithdrawalRecordModel::class.java, ResponseException::class.java)
                return@async if (response.isSucceed) {
                    response.success!!
                } else {
                    // The thrown failure reaches the catch block below, which shows the error
                    // status.
                    throw response.failure as ResponseException
                }
            }.await()


            // The cast relies on the header added during setup; if the item is absent, the cast
            // throws and the error status is shown.
            val headerItem = dslAdapter.findItemByTag(CENSUS_TAG, false) as WithdrawalCensusItem
            headerItem.total = model.data.sum.toString()

            val itemList = model.data.records
            dslAdapter.updateData {
                updatePage = page
                pageSize = mPageSize
                updateDataList = itemList
                // Reuses the existing item when it is a WithdrawalRecordItem, otherwise creates a
                // new one, and marks it as changing so it is rebound.
                updateOrCreateItem = { dslItem, _, _ ->
                    ((dslItem ?: WithdrawalRecordItem()) as? WithdrawalRecordItem)?.apply {
                        itemChanging = true
                    }
                }
            }

            // The empty status is shown only when the first page has no records; an empty later page
            // keeps the records already loaded.
            if (page == 1 && model.data.records.isEmpty()) {
                //显示空布局
                dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_EMPTY)
            } else {
                //隐藏空布局
                dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
            }
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // Runs on success and failure alike, clearing the refresh spinner 500 ms later.
            mDslViewHolder.postDelay(500L) { mRefreshLayout.isRefreshing = false }

        }

    }
}
