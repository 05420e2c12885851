/*
 * Binds the introduction card of an income source from a SeeIncomeData. It fills the logo, name,
 * push count, description, split percentage, the indirect and direct texts, and a label chosen by
 * data.type. The logo loads through GlideEngine only when the ImageView has a context.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dpi
import com.eltalix.yitui.R
import com.eltalix.yitui.model.SeeIncomeData
import com.eltalix.yitui.util.glide.GlideEngine
import java.text.NumberFormat

/**
 * 功能：收益简介
 */
class SeeIncomeIntroItem : DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_see_income_intro
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        val itemData = this.itemData ?: return
        val data = itemData as SeeIncomeData

        itemHolder.img(R.id.seeIncomeLogo)?.let { imageView ->
            imageView.context?.let {
                // The last argument is six density-scaled units, so it grows with screen density.
                GlideEngine.createGlideEngine().loadImage(
                    it,
                    data.appletLogo,
                    imageView,
                    dpi * 6
                )
            }
        }
        itemHolder.tv(R.id.seeIncomeSpreadName)?.text = data.appletName
        itemHolder.tv(R.id.seeIncomeSpreadNub)?.let { tv ->
            val names =
                String.format(tv.context.getText(R.string.see_income_spread_nub).toString(), data.pushNum)
            tv.text = names
        }
        itemHolder.tv(R.id.seeIncomeSpreadIntro)?.text = data.appletInfo
        itemHolder.tv(R.id.seeIncomeDivideInto)?.let { tv ->
            tv.text = NumberFormat.getPercentInstance().format(data.divideInto)
        }
        itemHolder.tv(R.id.seeIncomeIndirect)?.text = data.indirect
        itemHolder.tv(R.id.seeIncomeDirect)?.text = data.direct
        // A type of 0 shows the order-share-by-payment label and 1 shows the
        // ad-share-by-estimated-eCPM label; any other value leaves the text empty.
        itemHolder.tv(R.id.seeIncomeExample)?.text = when (data.type) {
            0 -> {
                "订单分成\n按支付额"
            }

            1 -> {
                "广告分成\n预估ecpm"
            }

            else -> {
                ""
            }
        }
    }

}
