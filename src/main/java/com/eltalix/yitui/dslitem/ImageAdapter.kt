/*
 * Supplies the banner's pages: each page is a full-size ImageView created in onCreateHolder, and
 * onBindView loads that entry's banner image into it through GlideEngine. HomeHeaderItem creates
 * one adapter per banner view and later replaces its data with setDatas.
 */
package com.eltalix.yitui.dslitem

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.eltalix.yitui.model.BannerData
import com.eltalix.yitui.util.glide.GlideEngine
import com.youth.banner.adapter.BannerAdapter

/**
 * banner适配器
 */
class ImageAdapter(mData: List<BannerData>) :
    BannerAdapter<BannerData, ImageAdapter.BannerViewHolder?>(mData) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent!!.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_CENTER keeps the whole image visible and preserves its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return BannerViewHolder(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        data: BannerData?,
        position: Int,
        size: Int
    ) {
        val imageView = holder?.imageView
        imageView?.apply {
            val context = getContext()
            context?.let {
                // Entries with a null banner field load nothing and leave the view as it is.
                data?.banner?.let {
                    GlideEngine.createGlideEngine().loadImage(context, it, this)
                }
            }
        }
    }

    class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
