/*
 * Shows one bound DouYinRecord account. The avatar is loaded through GlideEngine, the name is set
 * directly, and the fan count and bind time are inserted into string-resource format patterns.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.DouYinRecord
import com.eltalix.yitui.util.glide.GlideEngine

class MeDouYinAloneItem : DslAdapterItem() {

    init {
        itemLayoutId = R.layout.item_me_dou_yin
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem)
        // itemData must be a DouYinRecord, because the cast throws on null or on another type.
        val item = itemData as DouYinRecord
        itemHolder.img(R.id.meDouYinLogo)?.let {
            it.context?.let {con ->
                GlideEngine.createGlideEngine().loadImage(con, item.bindHeadUrl, it)
            }
        }

        itemHolder.tv(R.id.meDouYinName)?.text = item.bindName
        itemHolder.tv(R.id.meDouYinFans)?.let {
            // The me_dou_yin_fans resource is a format pattern, and bindFans fills its placeholder
            // through String.format using the default locale.
            it.text = String.format(it.context.getText(R.string.me_dou_yin_fans).toString(), item.bindFans)
        }
        itemHolder.tv(R.id.meDouYinOverTime)?.let {
            it.text = String.format(it.context.getText(R.string.me_dou_yin_over_time).toString(), item.bindTime)
        }
    }
}
