/*
 * Shows the user's linked Douyin accounts in a paged list, where each row offers re-authorization
 * and removal. The add menu item and the re-authorize button both start the platform
 * authorization. Its result comes back on the DOU_YIN_AUTH bus channel. The observer sets
 * authRefresh and posts the auth code to trill/bindDouYin, and a successful bind reloads page 1.
 * That reload sees the flag still set, so it toasts and publishes the first listed record to the
 * home screen on DOU_YIN_CHANGE. The add menu item stays visible only while no account is listed.
 */
package com.eltalix.yitui.ui.home

import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Observer
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.updateData
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import com.drake.net.utils.scopeNetLife
import com.google.gson.Gson
import com.eltalix.yitui.BaseRecyclerActivity
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.MeDouYinAloneItem
import com.eltalix.yitui.model.DouYinModel
import com.eltalix.yitui.model.DouYinRecord
import com.eltalix.yitui.open.DouYinOpenUtil
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.toast
import com.yanzhenjie.kalle.JsonBody
import com.yanzhenjie.kalle.Kalle
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Description: 我的抖音号页面
 */
class MeDouYinActivity : BaseRecyclerActivity() {

    companion object{
        /**
         * Bus key on which noticeHomeDouYin publishes the first listed DouYinRecord, or null when
         * the list is empty.
         */
        const val DOU_YIN_CHANGE = "dou_yin_change"
    }

    // 新增抖音号菜单项
    private var addMenuItem: MenuItem? = null

    /**
     * Page of the latest request, set by loadData and used to build the list URL.
     */
    private var mCurrentPage: Int = 1

    /**
     * Records per request, used both in the URL and as the adapter's pageSize.
     */
    private var mPageSize: Int = 10

    // 授权回调后置为 true，刷新成功后提示并通知首页
    private var authRefresh = false

    /**
     * The adapter status and the auth observer are set up here, once the base layout exists.
     */
    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        setToolbarTitle("我的抖音号")
        initAdapter()
    }

    private fun initAdapter() {
        // 加载中状态
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)

        // 订阅 dou_yin_auth 接收授权信息
        LiveBus.getInstance().with(DouYinOpenUtil.DOU_YIN_AUTH, Authorization.Response::class.java)
            .observe(this, Observer {
                // Set before the bind request so the reload that follows a successful bind knows
                // it was triggered by authorization.
                authRefresh = true
                // 成功获得授权码code
                val code = it.authCode
                // 绑定抖音号
                bindDouYin(code)
            })
    }

    /**
     * Pull-to-refresh always restarts from page 1.
     */
    override fun onRefresh() {
        loadData(1)
    }

    /**
     * 查询抖音号信息
     * @param page Int 页码
     *
     * trill/list/{currentPage}/{pageSize}
     */
    private fun loadData(page:Int) {
        mCurrentPage = page

        scopeNetLife {
            // For page 1 this yields "trill/list/1/10". The same string is the cache key, so each
            // page and size pair is cached separately.
            val url = "trill/list/${mCurrentPage}/${mPageSize}"
            val deferred = async(Dispatchers.IO) {
                val result = Kalle.get(NetConfig.host + url).tag(null).cacheKey(url).cacheMode(CacheMode.HTTP)
                    .perform<DouYinModel, ResponseException>(DouYinModel::class.java, ResponseException::class.java)
                // The result becomes either the parsed model or a thrown ResponseException, which
                // lands in the catch block below.
                if (result.isSucceed) result.success!! else throw result.failure as ResponseException
            }
            val response = deferred.await()
            // Each record either reuses an existing adapter item or gets a new MeDouYinAloneItem,
            // tied to the page and pageSize given here.
            dslAdapter.updateData {
                updatePage = page
                pageSize = mPageSize
                updateDataList = response.data.records
                updateOrCreateItem = { oldItem, data, _ ->
                    val item = oldItem ?: MeDouYinAloneItem()
                    (item as? MeDouYinAloneItem)?.apply {
                        itemChanging = true
                        // Click handlers are attached on every bind, so the delete action receives
                        // the position the row had when it was last bound.
                        itemBindOverride = { itemHolder, itemPosition, adapterItem, _ ->
                            // 重新授权
                            itemHolder.throttleClick(R.id.meDouYinAuth) {
                                DouYinOpenUtil.initDouYin()
                                DouYinOpenUtil.authReq(this@MeDouYinActivity)
                            }
                            // 移除用户的抖音号
                            itemHolder.throttleClick(R.id.meDouYinDelete) {
                                deleteDouYin(data as DouYinRecord, itemPosition, adapterItem)
                            }
                        }
                    }
                }
            }

            // Hidden as soon as one record is returned, and shown again when the page comes back
            // empty.
            addMenuItem?.isVisible = response.data.records.isEmpty()

            // True only after an authorization-driven reload, and noticeHomeDouYin clears it so
            // later refreshes stay silent.
            if (authRefresh){
                toast("授权成功")
                noticeHomeDouYin()
            }

            // 正常状态
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)
        }.catch {
            // Any request or parse failure switches the adapter to its error status. authRefresh
            // is left unchanged here.
            it.printStackTrace()
            // 报错状态
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)
        }.finally {
            // The refresh spinner is cleared 500 ms after the request ends, whether it succeeded
            // or failed.
            mDslViewHolder.postDelay(500) {
                mRefreshLayout.isRefreshing = false
            }
        }
    }


    /**
     * 绑定抖音号
     * trill/bindDouYin
     * {  "code":"xxxxxx"}
     */
    private fun bindDouYin(code:String) {
        scopeNetLife {
            val url = "trill/bindDouYin"
            // Serialized by Gson into a body of the form {"code":"<authCode>"}.
            val param = mapOf("code" to code)
            val deferred = async(Dispatchers.IO) {
                val result = Kalle.post(NetConfig.host + url).tag(null).cacheKey(url).cacheMode(CacheMode.HTTP)
                    .body(JsonBody(Gson().toJson(param)))
                    .perform<String, ResponseException>(String::class.java, ResponseException::class.java)
                if (result.isSucceed) result.success!! else throw result.failure as ResponseException
            }
            deferred.await()
            // Reloads from page 1, and that load sees authRefresh still true, so the success toast
            // and home notice come from there. A failed bind clears it.
            onRefresh()
        }.finally { if (it != null) authRefresh = false }
    }

    /**
     * Deletes the account by its record id. On success the row is removed from the adapter, the
     * add entry is shown again, and the home screen is notified when the removed row was at
     * position 0.
     */
    fun deleteDouYin(data: DouYinRecord,itemPosition:Int,adapterItem:DslAdapterItem) {
        scopeNetLife {
            val url = "trill/delete"
            val param = mapOf("id" to data.id)
            val deferred = async(Dispatchers.IO) {
                val result = Kalle.post(NetConfig.host + url).tag(null).cacheKey(url).cacheMode(CacheMode.HTTP)
                    .body(JsonBody(Gson().toJson(param)))
                    .perform<String, ResponseException>(String::class.java, ResponseException::class.java)
                if (result.isSucceed) result.success!! else throw result.failure as ResponseException
            }
            deferred.await()
            // 移除adapter中的数据
            dslAdapter.removeItem(adapterItem)
            // Shown unconditionally, whatever number of rows remains after the removal.
            addMenuItem?.isVisible = true
            if (itemPosition==0){
                // 通知首页
                noticeHomeDouYin()
            }
        }
    }

    /**
     * Clears authRefresh, then publishes the first row's data, or null when no rows are left.
     */
    fun noticeHomeDouYin(){
        authRefresh = false
        val douYinRecords = dslAdapter.getDataList(false)
        // 数据通知
        LiveBus.getInstance()
            .with(DOU_YIN_CHANGE, DouYinRecord::class.java)
            .postValueSticky(if (douYinRecords.isNotEmpty()) douYinRecords[0].itemData as DouYinRecord else null)
    }

    //region toolBar 新增抖音号菜单
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Takes the first item of the inflated menu_me_dou_yin_add menu.
        addMenuItem = menu?.getItem(0)
        // Each menu preparation shows the add entry only while no account is listed, as loadData does.
        addMenuItem?.isVisible = dslAdapter.getDataList(false).isEmpty()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_me_dou_yin_add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Starts the same authorization flow as the per-row re-authorize button, and its result
        // returns through the DOU_YIN_AUTH observer.
        if (item.itemId == R.id.menu_me_dou_yin_add) {
            // 平台授权
            DouYinOpenUtil.initDouYin()
            DouYinOpenUtil.authReq(this)
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion


}
