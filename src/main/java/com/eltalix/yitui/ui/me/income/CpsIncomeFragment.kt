/*
 * Shows one income item in a recycler list and fills it from a GET request built from the applet
 * name and type held in this fragment. Setup builds the item and starts the first load. Later
 * loads come from onRefresh, which also runs whenever a message arrives on the "cps" LiveBus
 * channel. Each load writes the parsed model's data into the item found by its tag, then sets the
 * adapter to normal or error status.
 */
package com.eltalix.yitui.ui.me.income

import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.findItemByTag
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.dslitem.SeeIncomeInforItem
import com.eltalix.yitui.model.SeeIncomeModel
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.LogUtils
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CpsIncomeFragment(appletName: String?) : BaseRecyclerFragment() {
    private val mAppletName: String? = appletName
    private var type = 0
    private var mSeeIncomeModel: SeeIncomeModel? = null

    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        init()

        // Any message on this channel reloads the data; its payload is ignored.
        LiveBus.getInstance().with("cps").observe(this, {
            LogUtils.i(msg = "cps收到消息")
            onRefresh()
        })

        loadData()
    }

    private fun init() {
        // Pull-to-refresh is switched off, so reloads come only from onRefresh calls such as the
        // bus message above.
        mRefreshLayout.isEnabled = false

        renderAdapter {
            this.dslItem(SeeIncomeInforItem()) {
                itemTag = CPS_ITEM
            }
        }

    }

    override fun onRefresh() {
        loadData()
    }

    private fun loadData(time: String? = null) {
        scopeNetLife {
            // The path also serves as the cache key, so requests with the same applet name, type
            // and time share one cached response.
            val path = "applet/tikOrderData/getOneEarnings/$mAppletName/$type/$time"
            mSeeIncomeModel = async(Dispatchers.IO) {
                Kalle.get(NetConfig.host + path)
                    .tag(null)
                    .cacheKey(path)
                    .cacheMode(CacheMode.HTTP)
                    .perform<SeeIncomeModel, ResponseException>(SeeIncomeModel::class.java, ResponseException::class.java)
                    .let {
                        // A failed response is thrown as its ResponseException, which ends the
                        // block and goes to catch below, leaving the item's data unchanged.
                        if (it.isSucceed) it.success!! else throw it.failure as ResponseException
                    }
            }.await()

            // If no item carries the tag, nothing is updated, but the status below still becomes
            // normal.
            dslAdapter.findItemByTag(CPS_ITEM, false)?.apply {
                itemData = mSeeIncomeModel?.data

                updateAdapterItem()
            }

            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)

        }.catch {
            it.printStackTrace()
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // The refresh indicator is cleared half a second after the load ends, whether it
            // succeeded or failed.
            mDslViewHolder.postDelay(500) {
                mRefreshLayout.isRefreshing = false
            }
        }
    }

    companion object {
        private const val CPS_ITEM = "cps_item"
    }
}
