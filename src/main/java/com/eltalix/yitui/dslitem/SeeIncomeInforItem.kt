/*
 * Binds an income detail row from a SeeIncomeData. It fills the order split ratio, total and
 * today's revenue, the order count and a visits/payments analysis line, using string resources as
 * format templates. When itemData is null, nothing runs beyond the base bind.
 */
package com.eltalix.yitui.dslitem

import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.SeeIncomeData
import java.text.NumberFormat

class SeeIncomeInforItem : DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_see_income_infor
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
        itemHolder.tv(R.id.seeIncomeOrderRatio)?.let { tv ->
            val percentFormatter = NumberFormat.getPercentInstance()
            val sale =
                String.format(
                    tv.context.getText(R.string.see_income_order_ratio).toString(), percentFormatter.format(data.divideInto)
                )
            tv.text = sale
        }
        itemHolder.tv(R.id.meBillTotal)?.text = data.totalRevenue.toString()
        itemHolder.tv(R.id.meBillNow)?.text = data.todayRevenue.toString()
        // The third figure slot is relabelled as the order count, and its value text is forced to
        // black.
        itemHolder.tv(R.id.meBillYesterdayTitle)?.text = "总订单"
        itemHolder.tv(R.id.meBillYesterday)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.black))
            text = data.orderSum.toString()
        }
        itemHolder.tv(R.id.seeIncomeAnalysis)?.let { tv ->
            val sale =
                String.format(
                    tv.context.getString(R.string.see_income_analysis),
                    data.todayVisit, // 来访浏览量
                    data.todayPayment, // 支付成交量
                )
            tv.text = sale
        }
    }
}
