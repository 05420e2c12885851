/*
 * Shows one IncomeSummaryRecord as a list row. The record's name, today's visits, total revenue,
 * today's revenue and yesterday's revenue are written into the text views of item_income_summary.
 * The spacing below the row and its decoration colour are also set during each bind.
 */
package com.eltalix.yitui.dslitem

import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dpi
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.IncomeSummaryRecord

class IncomeSummaryItem : DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_income_summary
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // itemData must hold an IncomeSummaryRecord, because the cast throws if it is null or of
        // another type.
        val data = itemData as IncomeSummaryRecord
        itemHolder.tv(R.id.incomeSummaryItemName)?.text = data.appletName
        itemHolder.tv(R.id.incomeSummaryNowVisits)?.text = data.todayVisit.toString()
        itemHolder.tv(R.id.meBillTotal)?.text = data.totalRevenue.toString()
        itemHolder.tv(R.id.meBillNow)?.text = data.todayRevenue.toString()
        itemHolder.tv(R.id.meBillYesterday)?.text = data.yesterdayRevenue.toString()

        itemBottomInsert = 8 * dpi
        itemDecorationColor = ContextCompat.getColor(MyApp.app, R.color.bg_F6)
    }
}
