/*
 * Binds a FeedbackImageBean to a single image view. Type 0 shows a fixed drawable; any other type
 * loads url through the Glide engine, and path is not read here.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.util.LogUtils
import com.eltalix.yitui.util.glide.GlideEngine

/**
 * 反馈图片item
 */
class FeedbackImageItem : DslAdapterItem() {

    init {
        itemLayoutId = R.layout.item_feedback_photo
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        val data = itemData as FeedbackImageBean

        itemHolder.img(R.id.itemFeedbackPhoto)?.apply {
            // Only 0 is special-cased, so every nonzero type goes to the loader, even when url is
            // empty.
            if (data.type == 0) {
                setImageResource(R.drawable.ic_feedback_photo)
            } else {
                GlideEngine.createGlideEngine().loadImage(context, data.url, this)
            }
        }

        LogUtils.i(msg = itemPosition.toString())
    }

}
