/*
 * Binds one IncomeSummaryRecord as a revenue summary row: applet name, today's visits, total
 * revenue, today's prediction and yesterday's revenue. It also sets the row's bottom decoration on
 * each bind.
 */
package com.eltalix.yitui.dslitem

import android.annotation.SuppressLint
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dpi
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.IncomeSummaryRecord

/**
 * 收益汇总
 */
class CpmSummaryItem : DslAdapterItem() {

    init {
        itemLayoutId = R.layout.item_income_summary
    }

    @SuppressLint("SetTextI18n")
    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // There is no null check here, so a missing or mismatched itemData throws at this cast.
        val data = itemData as IncomeSummaryRecord

        //名字
        itemHolder.tv(R.id.incomeSummaryItemName)?.apply {
            text = data.appletName
        }
        //今日访问
        itemHolder.tv(R.id.incomeSummaryNowVisits)?.apply {
            text = data.todayVisit.toString()
        }

        //总收益
        itemHolder.tv(R.id.meBillTotal)?.apply {
            text = data.totalRevenue.toString()
        }
        //今日收益
        itemHolder.tv(R.id.meBillNowTitle)?.apply {
            text = "今日预估收益"
        }
        //今日预估
        itemHolder.tv(R.id.meBillNow)?.apply {
            text = data.todayPredict.toString()
            setTextColor(Color.BLACK)
        }
        //昨日预估
        itemHolder.tv(R.id.meBillYesterday)?.apply {
            text = data.yesterdayRevenue.toString()
        }

        // dpi * 8 gives an 8dp gap below the item, painted bg_F6. The color is resolved from the
        // application context, so it doesn't follow the theme of the activity.
        itemBottomInsert = dpi * 8
        itemDecorationColor =
            ContextCompat.getColor(
                MyApp.app,
                R.color.bg_F6
            )
    }
}
