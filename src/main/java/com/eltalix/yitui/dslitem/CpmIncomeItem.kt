/*
 * Binds one SeeIncomeData row to the CPM income layout. It shows the share ratio as a percentage,
 * the date from mTime, today's predicted revenue and eCPM, yesterday's revenue and a formatted
 * analysis sentence. mTime is a separate field from itemData, so the caller must set it before
 * binding or the default 0 is what gets formatted.
 */
package com.eltalix.yitui.dslitem

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.SeeIncomeData
import com.eltalix.yitui.util.DateUtil
import com.eltalix.yitui.util.LogUtils
import java.text.NumberFormat

class CpmIncomeItem : DslAdapterItem() {
    /**时间戳*/
    var mTime = 0L

    init {
        itemLayoutId = R.layout.item_cpm_income
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // With no data the bind stops after super, and the views keep whatever text the layout or
        // a reused holder had.
        itemData ?: return
        // Any other itemData type makes this cast throw.
        val data = itemData as SeeIncomeData

        //占比
        itemHolder.tv(R.id.cpmIncomeOrderRatio)?.apply {
            // The percent format follows the default locale; for example divideInto 0.35 becomes
            // "35%".
            val f = NumberFormat.getPercentInstance().format(data.divideInto)

            // The ratio string resource needs one placeholder for the percent text.
            text = String.format(this.context.getText(R.string.cpm_advert_ratio).toString(), f)
        }

        LogUtils.i("时间：", mTime.toString())

        //时间
        itemHolder.tv(R.id.cpmIncomeOrderHint)?.apply {
            text = DateUtil.longToString(mTime, "yyyy-MM-dd")
        }

        //今日收益
        itemHolder.tv(R.id.meBillTotalTitle)?.apply {
            text = "今日预估收益"
        }

        //预估eCPM
        itemHolder.tv(R.id.meBillNowTitle)?.apply {
            text = "预估eCPM"
        }
        //预估收益
        itemHolder.tv(R.id.meBillTotal)?.apply {
            text = data.todayPredict.toString()
        }
        //今日eCPM
        itemHolder.tv(R.id.meBillNow)?.apply {
            text = data.predictECpm
            setTextColor(Color.BLACK)
        }
        //昨日收益
        itemHolder.tv(R.id.meBillYesterdayTitle)?.apply {
            text = "昨日收益"
        }
        //昨日预估
        itemHolder.tv(R.id.meBillYesterday)?.apply {
            // Yesterday's revenue is the one value drawn in red.
            setTextColor(ContextCompat.getColor(this.context, R.color.red_FD492A))
            text = data.yesterdayRevenue.toString()
        }

        //收益分析
        itemHolder.tv(R.id.cpmIncomeAnalysis)?.apply {
            val des = this.context.getString(R.string.cpm_income_analysis)
            // The resource needs three placeholders, filled in order: visits, pv, then ecpm as
            // text.
            text = String.format(
                des,
                data.todayVisit,
                data.pv,
                data.ecpm.toString()
            )
        }
    }

}
