/*
 * Shows a paged team list under a hovering tab header. Picking a tab, pulling to refresh or
 * scrolling to the end all call loadData. It records the page in mCurrentPage, fetches that page
 * for the current tab type on the IO dispatcher, and merges the records into the adapter. The
 * empty-state item is removed before each merge and added again only when page one comes back
 * empty. Failures set the adapter's error status, and the refresh spinner stops half a second
 * after every request ends.
 */
package com.eltalix.yitui.ui.me

import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.updateData
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.TeamHeaderItem
import com.eltalix.yitui.dslitem.TeamItem
import com.eltalix.yitui.model.TeamModel
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class MeTeamActivity : BaseRecyclerActivity() {

    /**
     * Tab index reported by the header, sent as the last path segment; changing it reloads from
     * page 1.
     */
    private var mCurrentType = 0
    private var mCurrentPage = 1
    private var mPageSize = 10
    /**
     * Read once from the launching intent and handed to the header as its invite code.
     */
    private val mTeamCode: String? by lazy { intent.getStringExtra(TEAM_CODE) }

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        setToolbarTitle("我的团队")
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)
        renderAdapter {
            changeHeaderItems {

                it.add(TeamHeaderItem().apply {
                    itemIsHover = true
                    itemTag = TeamHeaderItem.TEAM_HEADER_TAB
                    inviteCode = mTeamCode
                    itemTabChanged = { n ->
                        mCurrentType = n
                        loadData(1)
                    }
                })
            }
        }

        initLoadMore()

    }

    private fun initLoadMore() {

        // Asks for the page after mCurrentPage, two seconds after the end of the list is reached.
        dslAdapter.dslLoadMoreItem.onLoadMore = {
            mDslViewHolder.postDelay(2000) { loadData(mCurrentPage + 1) }
        }
    }

    override fun onRefresh() {
        loadData(1)
    }

    private fun loadData(page: Int) {
        // Stored before the request so the path, the next load-more page and the empty check all
        // use it.
        mCurrentPage = page
        scopeNetLife {
            val path = "appuser/tik-distribution/list/$mCurrentPage/$mPageSize/$mCurrentType"
            val model = async(Dispatchers.IO) {
                // The path doubles as the cache key, so each page, size and type combination is
                // cached under its own key.
                val api = Kalle.get(NetConfig.host + path)
                    .tag(null)
                    .cacheKey(path)
                    .cacheMode(CacheMode.HTTP)
                val result = api.perform<TeamModel, ResponseException>(
                    TeamModel::class.java,
                    ResponseException::class.java
                )
                // A failure is rethrown so the catch block below sets the error status.
                if (result.isSucceed) {
                    result.success!!
                } else {
                    throw result.failure as ResponseException
                }
            }.await()

            // Drops any earlier empty item so it does not stay next to newly loaded records.
            dslAdapter.get(EMPTY_TAG, false)?.apply {
                dslAdapter.removeItem(this)
            }

            dslAdapter.updateData {
                updatePage = page
                pageSize = mPageSize
                updateDataList = model.data.records
                // Reuse the old item when it is a TeamItem, otherwise create one
                updateOrCreateItem = { oldItem, _, _ ->
                    ((oldItem ?: TeamItem()) as? TeamItem)?.apply {
                        itemChanging = true
                    }
                }
            }

            // The empty layout appears only when the first page has no records; it is a data item,
            // so the status leaves loading either way.
            if (mCurrentPage == 1 && model.data.records.isEmpty()) {
                dslAdapter.dslItem(R.layout.base_empty_layout) {
                    itemTag = EMPTY_TAG
                }
            }
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // finally runs after success and failure alike, so the spinner always stops.
            mDslViewHolder.postDelay(500) {
                mRefreshLayout.isRefreshing = false
            }
        }
    }

    companion object {
        const val TEAM_CODE = "team_code"
        /**
         * Lets loadData find and remove the empty item it added.
         */
        private const val EMPTY_TAG = "empty_tag"
    }

}
