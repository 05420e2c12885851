/*
 * Binds the home screen header: the bound account's name and avatar, plus an auto-playing image
 * banner with a circle indicator. The host sets bannerData, douYinData and the two click callbacks
 * before binding, and onItemBind reads them each time it runs. The banner's ImageAdapter is
 * created on the first bind and reused with fresh data on later binds. Banner clicks are forwarded
 * to bannerListener with the entry from bannerData at the clicked position.
 */
package com.eltalix.yitui.dslitem

import android.view.View
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.BannerData
import com.eltalix.yitui.model.DouYinRecord
import com.eltalix.yitui.util.glide.GlideEngine
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class HomeHeaderItem() : DslAdapterItem() {

    /**banner资源数据*/
    var bannerData: List<BannerData>? = null
    var douYinData: DouYinRecord? = null

    /**图片适配器*/
    private var mImageAdapter: ImageAdapter? = null

    var itemLogoClick: (View) -> Unit = {}

    /**
     * Receives the clicked banner entry and its position; the default does nothing.
     */
    var bannerListener: (bannerData: BannerData, position: Int) -> Unit = { bannerData: BannerData, position: Int ->
    }

    init {
        itemLayoutId = R.layout.item_home_header
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)

        //用户名称
        itemHolder.tv(R.id.homeName)?.apply {
            // Falls back to a prompt text when no account record is set.
            text = douYinData?.bindName ?: "请添加抖音号"
        }

        //头像
        itemHolder.throttleClick(R.id.homeLogo, itemLogoClick)

        //banner
        val banner = itemHolder.v<Banner<BannerData, ImageAdapter>>(R.id.homeBg)
        banner?.apply {
            // A banner with no adapter has not been bound before, so the adapter and lifecycle
            // observer are set up here; bannerData must be non-null or the !! throws.
            if (adapter == null) {
                mImageAdapter = ImageAdapter(bannerData!!)
                setAdapter(mImageAdapter)
                // Passes this item as the lifecycle owner for the banner, once per banner view.
                addBannerLifecycleObserver(this@HomeHeaderItem)
            } else {
                // On rebind the existing adapter is reused and its data replaced, so no second
                // observer is added.
                mImageAdapter = adapter as ImageAdapter?
                mImageAdapter?.setDatas(bannerData!!)
                mImageAdapter?.notifyDataSetChanged()
            }
            mImageAdapter?.setOnBannerListener(object : OnBannerListener<BannerData> {
                override fun OnBannerClick(data: BannerData?, position: Int) {
                    // Indexes bannerData rather than the data argument, so bannerData must still
                    // match the list given to the adapter.
                    bannerListener.invoke(bannerData!![position], position)
                }
            })
            setIndicator(CircleIndicator(context))
            start()
        }

        //加载头像
        val imageview = itemHolder.img(R.id.homeLogo)
        imageview?.apply {
            val context = getContext()
            context?.let {
                // Shows the add icon when no account is bound; otherwise loads bindHeadUrl.
                if (douYinData == null) {
                    imageview.setImageResource(R.drawable.ic_h_h_add)
                } else {
                    GlideEngine.createGlideEngine()
                        .loadImage(it, douYinData!!.bindHeadUrl, imageview)
                }
            }
        }
    }

    override fun onItemViewRecycled(itemHolder: DslViewHolder, itemPosition: Int) {
    }

}
