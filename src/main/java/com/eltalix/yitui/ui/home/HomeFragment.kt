/*
 * Builds the home screen list: a header with banners and the user's Douyin account, a type tab,
 * and paged rows of mini-program entries loaded over HTTP. A refresh fetches banner, Douyin
 * account and type data in turn, then page 1 for the selected type. Tab changes and load-more go
 * through loadItemData, which keeps mCurrentPage in step. Tapping a row's spread action stores the
 * row in shareData and checks mDouYinData for an account. It then lets the user pick one video,
 * places an order for that row and shares the video to Douyin with the mini-program info from the
 * order.
 */
package com.eltalix.yitui.ui.home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.dslItem
import com.angcyo.dsladapter.findItemByTag
import com.angcyo.dsladapter.updateData
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.aweme.share.Share
import com.drake.net.Get
import com.drake.net.Post
import com.drake.net.utils.scopeNetLife
import com.eltalix.yitui.BaseRecyclerFragment
import com.eltalix.yitui.dslitem.HomeHeaderItem
import com.eltalix.yitui.dslitem.HomeListItem
import com.eltalix.yitui.dslitem.HomeTypeModel
import com.eltalix.yitui.dslitem.TabItem
import com.eltalix.yitui.model.AddOrderModel
import com.eltalix.yitui.model.BannerModel
import com.eltalix.yitui.model.DouYinModel
import com.eltalix.yitui.model.DouYinRecord
import com.eltalix.yitui.model.Record
import com.eltalix.yitui.open.DouYinOpenUtil
import com.eltalix.yitui.util.AppManager
import com.eltalix.yitui.util.LiveBus
import com.eltalix.yitui.util.getFileFromUri
import com.eltalix.yitui.util.glide.GlideCacheEngine
import com.eltalix.yitui.util.glide.GlideEngine
import com.eltalix.yitui.util.webDialogShow
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.MessageDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.yanzhenjie.kalle.simple.cache.CacheMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeFragment : BaseRecyclerFragment() {


    /**
     * Null means no Douyin account is known; spreadClickListeners then asks the user to bind one.
     * It is set from the first trill record on refresh and from DOU_YIN_CHANGE events.
     */
    private var mDouYinData: DouYinRecord? = null
    /**
     * The row whose spread action was tapped last; addOrder takes its id for the order, so it
     * stays null until a row is tapped.
     */
    var shareData: Record? = null
    override fun onResume() {
        super.onResume()
        // The first resume clears the flag and starts the first load.
        if (isFirstLoad) {
            isFirstLoad = false
            onRefresh()
        }
    }

    /**
     * Set per fragment instance, so only the first onResume loads; later resumes keep the rows
     * already shown.
     */
    private var isFirstLoad = true


    override fun onInitBaseLayoutAfter() {
        super.onInitBaseLayoutAfter()
        //设置背景色
        mRecyclerView.setBackgroundColor(Color.WHITE)

        init()

    }

    private fun init() {
        renderAdapter {
            dslItem(HomeHeaderItem()) {
                itemTag = HEADER_TAG
                // 添加抖音号
                itemLogoClick = { startActivity(Intent(mContext, MeDouYinActivity::class.java)) }
                // A banner without a jumpUrl does nothing when tapped.
                bannerListener = { banner, _ ->
                    banner.jumpUrl?.let { webDialogShow(requireActivity(), "", it) }
                }
            }
            dslItem(TabItem()) {
                itemTag = TabItem.HEADER_TAB
                // 切换类型后重新加载第一页
                itemTabChanged = { _, _ -> loadItemData(1) }
            }
        }

        // 加载中
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_LOADING)

        initLoadMore()

        // Updates the header and the mDouYinData mirror together, so a new binding is seen by the
        // share check without a refresh; observing with this ties the subscription to the
        // fragment's lifecycle.
        LiveBus.getInstance().with(MeDouYinActivity.DOU_YIN_CHANGE, DouYinRecord::class.java).observe(this,  {
            (dslAdapter.findItemByTag(HEADER_TAG, false) as HomeHeaderItem).apply {
                douYinData = it
                mDouYinData = douYinData
            }.updateAdapterItem()
        })
        // Share responses are subscribed to but their handler takes no action.
        LiveBus.getInstance().with(DouYinOpenUtil.DOU_YIN_SHARE_VIDEO, Share.Response::class.java)
            .observe(this, Observer<Share.Response> { })

    }

    /**
     * The 1-based page last requested; load-more asks for the one after it.
     */
    private var mCurrentPage = 1

    /**
     * Rows per page, used both in the request path and as the adapter's pageSize.
     */
    private var mPageSize = 10

    private fun initLoadMore() {
        dslAdapter.dslLoadMoreItem.apply {
            // For example, with pages 1 and 2 shown, mCurrentPage is 2 and this requests page 3.
            onLoadMore = {
                loadItemData(mCurrentPage + 1)
            }
        }
    }

    override fun onRefresh() {
        mCurrentPage = 1
        loadData()
    }

    private fun loadData() {
        scopeNetLife {

            // loadData is only called from onRefresh, which has just set the page to 1.
            if (mCurrentPage == 1) {
                // The three requests are awaited one after another; any failure jumps to catch,
                // leaving header and tab unchanged and showing the error status.
                val bannerData = Get<BannerModel>("appUser/getBanner").await()
                // Always the first page of 10 records; only the first record is used as the
                // account, and an empty list means none.
                val trillList = Get<DouYinModel>("trill/list/1/10").await()
                val type = Get<HomeTypeModel>("applet/getType").await()

                updateOrInsertTabControl(type)
                (dslAdapter.findItemByTag(HEADER_TAG, false) as HomeHeaderItem).apply {
                    this.bannerData = bannerData.data
                    douYinData = if (trillList.data.records.isNotEmpty())trillList.data.records[0] else null
                    // This keeps a copy of the header's value once douYinData is set, so the share
                    // flow can check binding without looking up the adapter item.
                    mDouYinData = douYinData
                }.updateAdapterItem()
                // A refresh reloads the selected type's list; the first load starts from the tab's
                // own first selection.
                if (getTabItem()?.mCurrentType != -1) {
                    // Awaited in the same scope, so a failing list request also reaches catch and
                    // the error status.
                    loadItemDataRequest(1)
                }
            }
        }.catch {
            it.printStackTrace()
            // 加载失败
            dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_ERROR)

        }.finally {
            // Runs on success and on failure alike.
            loadDataFinally()
        }
    }

    /**
     * Switches the adapter out of the loading status before the header and list are filled; if no
     * tab item is found, only the status changes.
     */
    private fun updateOrInsertTabControl(typeData: HomeTypeModel) {

        // 显示数据
        dslAdapter.setAdapterStatus(DslAdapterStatusItem.ADAPTER_STATUS_NORMAL)

        getTabItem()?.apply {
            this.typeData = typeData
        }?.updateAdapterItem()

    }

    fun getTabItem(): TabItem? {
        // The safe cast gives null when the tagged item is missing or not a TabItem.
        return dslAdapter[TabItem.HEADER_TAB, false] as? TabItem
    }

    /**
     * 小程序列表: the selected type's page, through requestHome on the IO dispatcher. Page 1
     * replaces the rows and later pages append.
     */
    private suspend fun loadItemDataRequest(page: Int) {
        // For example, page 2 of type 3 gives "applet/list/2/10/3".
        val path = "applet/list/$page/$mPageSize/${getTabItem()?.mCurrentType}"
        // The request runs on Dispatchers.IO; withContext returns its result to the scope's
        // dispatcher before the adapter is touched.
        val homeModel = withContext(Dispatchers.IO) {
            requestHome(false, path, null, CacheMode.HTTP, null)
        }
        dslAdapter.updateData {
            updatePage = page
            pageSize = mPageSize
            updateDataList = homeModel.data.records
            // An existing HomeListItem is reused with the new record; any other old item is
            // replaced by a fresh one.
            updateOrCreateItem = { oldItem, data, _ ->
                ((oldItem as? HomeListItem) ?: HomeListItem()).apply {
                    record = data as Record
                    // shareData must be set before spreadClickListeners, because addOrder reads it
                    // after the dialogs and video pick.
                    spreadClick = {
                        shareData = data
                        spreadClickListeners(data)
                    }
                }
            }
        }
    }

    private fun loadDataFinally() {
        // Hands the stop-refresh work to mDslViewHolder after 500 ms.
        mDslViewHolder.postDelay(500L, StopRefreshAction(HomeLoadDataFinally(this)))
    }

    internal fun loadItemData(page: Int) {
        // The page number is advanced before the request completes and, unless another load moved it
        // on, set back if it fails, so the next load-more asks for the failed page again. A later
        // onRefresh resets it to 1.
        mCurrentPage = page
        // For example, if page 3 fails while mCurrentPage is still 3, it drops to 2 and the next
        // load-more asks for 3 again; a failed page 1 leaves 0, so load-more asks for 1.
        scopeNetLife { loadItemDataRequest(page) }.finally { if (it != null && mCurrentPage == page) mCurrentPage = page - 1 }
    }


    companion object {


        /**
         * Tag under which the header item is looked up again after rendering.
         */
        private const val HEADER_TAG = "header_tag"
        /**
         * Computed on each read from the class's simple name; used as the log tag in
         * pictureSelect.
         */
        val TAG: String
            get() = HomeFragment::class.java.simpleName
    }


    /**
     * Places an order for the tapped row, then shares the picked video paths with mini-program
     * details taken from the order response.
     */
    private fun addOrder(shareList: ArrayList<String>) {
        scopeNetLife {
            // The !! throws when no row has been tapped yet.
            val orderParams = mapOf(
                "id" to shareData!!.id,
            )
            val addOrderData = Post<AddOrderModel>("applet/tikOrder/addOrder") {
                // Each value is sent as its string form.
                orderParams.forEach { (key, value) -> param(key, value.toString()) }
            }.await()
            // Title, description, id and URL all come from the order response, so the share only
            // starts after the order request succeeds.
            val microAppInfo = MicroAppInfo()
            microAppInfo.appTitle = addOrderData.data.appletName
            microAppInfo.description = addOrderData.data.appletInfo
            microAppInfo.appId = addOrderData.data.appletId
            microAppInfo.appUrl = addOrderData.data.appletUrl
            DouYinOpenUtil.share(mContext, 0, shareList, microAppInfo)
        }
    }

    /**
     * Entry point for a row's spread action: without a known Douyin account it offers the binding
     * screen and stops; otherwise it asks for confirmation before opening the video picker.
     */
    internal fun spreadClickListeners(
                        record: Record) {
        if (mDouYinData == null) {
            MessageDialog.build(AppManager.getInstance().currentActivity())
                .setTitle("温馨提示")
                .setMessage("你还未绑定抖音，请前往绑定")
                .setOkButton("确定")
                .setOnOkButtonClickListener(object : OnDialogButtonClickListener {
                    override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                        // activity is null once the fragment is detached, and then no screen is
                        // started.
                        activity?.let {
                            startActivity(Intent(it, MeDouYinActivity::class.java))
                        }
                        return false
                    }

                }).show()
            return
        }
        // Reached only when an account is known; the picker opens only after the user confirms.
        MessageDialog.build(AppManager.getInstance().currentActivity())
            .setTitle("温馨提示")
            .setMessage("即将跳转至相册选择视频发布到抖音，是否继续？")
            .setCancelButton("取消")
            .setOkButton("确定")
            .setOnOkButtonClickListener(object : OnDialogButtonClickListener {
                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                    pictureSelect()
                    return false
                }

            }).show()

    }

    /**
     * Opens the gallery for videos only, with exactly one video of at least 3 seconds required;
     * the result goes to addOrder through onResult.
     */
    private fun pictureSelect() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isWeChatStyle(true)// 是否开启微信图片选择风格
            .isAndroidQTransform(false)// 是否需要处理Android Q 拷贝至应用沙盒的操作，只针对compress(false); && enableCrop(false);有效,默认处理
            .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
            .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
            .maxSelectNum(1)// 最大图片选择数量
            .minSelectNum(1)// 最小选择数量
            .minVideoSelectNum(1)// 视频最小选择数量，如果没有单独设置的需求则可以不设置，同用minSelectNum字段
            .maxVideoSelectNum(1) // 视频最大选择数量，如果没有单独设置的需求则可以不设置，同用maxSelectNum字段
            .imageSpanCount(4)// 每行显示个数
            .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
            .isNotPreviewDownload(true)// 预览图片长按是否可以下载
            .queryMaxFileSize(100f)// 只查多少M以内的图片、视频、音频  单位M
            .isSingleDirectReturn(false)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .selectionMode(PictureConfig.MULTIPLE)// 单选or多选
            .previewImage(true)// 是否可预览图片
            .previewVideo(true)// 是否可预览视频
            .enablePreviewAudio(false) // 是否可播放音频
            .isCamera(true)// 是否显示拍照按钮 ture or false
            .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .enableCrop(false)// 是否裁剪 true or false
            .compress(true)// 是否压缩 true or false
            .isGif(true)// 是否显示gif图片 true or false
            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
            .cutOutQuality(90)// 裁剪输出质量 默认100
            .minimumCompressSize(100)// 小于多少kb的图片不压缩
            .synOrAsy(true)//同步true或异步false 压缩 默认同步
            .videoMinSecond(3)// 视频最短时长（秒）
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Initialises the Douyin helper before building the share list.
                override fun onResult(result: List<LocalMedia>) {
                    // 结果回调
                    DouYinOpenUtil.initDouYin()
                    // Holds local file paths resolved from each picked item's path.
                    val shareList = ArrayList<String>()
                    // Items whose path getFileFromUri cannot resolve are left out of the list.
                    for (localMedia in result) {
                        // 例如 LocalMedia 里面返回以下数据
                        // 是否压缩
                        Log.i(TAG, "是否压缩:" + localMedia.isCompressed)
                        // 压缩图
                        Log.i(TAG, "压缩:" + localMedia.compressPath)
                        // 原图
                        Log.i(TAG, "原图:" + localMedia.path)
                        // 是否裁剪
                        Log.i(TAG, "是否裁剪:" + localMedia.isCut)
                        // 裁剪图
                        Log.i(TAG, "裁剪:" + localMedia.cutPath)
                        // 是否开启原图
                        Log.i(TAG, "是否开启原图:" + localMedia.isOriginal)
                        // 原图路径
                        Log.i(TAG, "原图路径:" + localMedia.originalPath)
                        // Android Q特有路径
                        Log.i(TAG, "Android Q 特有Path:" + localMedia.androidQToPath)
                        // 大小
                        Log.i(TAG, "Size: " + localMedia.size)
                        // 将视频转换为本地路径发送至抖音分享
                            mContext.getFileFromUri(localMedia.path)?.let { shareList.add(it) }
                    }




                    // Runs even when no path was resolved, passing an empty list.
                    addOrder(shareList)

                }

                // Cancelling only logs, so no order is placed.
                override fun onCancel() {
                    // 取消
                    Log.i(TAG, "PictureSelector Cancel")
                }

            })
    }

}
