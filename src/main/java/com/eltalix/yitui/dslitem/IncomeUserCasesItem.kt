/*
 * Renders a SeeIncomeData case card whose labels and figures switch on data.type. Type 0 shows the
 * order ratio and payer count and hides the analysis line. Any other type shows the advert ratio,
 * the ad completion count and an eCPM line. All figures come from data.caseVo, and the avatar URL
 * is handed to GlideEngine.
 */
package com.eltalix.yitui.dslitem

import android.view.View
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.SeeIncomeData
import com.eltalix.yitui.util.glide.GlideEngine
import java.text.NumberFormat

class IncomeUserCasesItem : DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_income_user_cases
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // With no data, the bind stops right after the base call and no view below is written.
        if(itemData == null){
            return
        }
        val data = itemData as SeeIncomeData
        itemHolder.tv(R.id.itemIncomeUserCasesRatio)?.let {
            // The percent format multiplies by 100, so a divideInto of 0.15 appears as 15% in the
            // ratio text in an English locale.
            val percentInt = NumberFormat.getPercentInstance()
            it.text = if (data.type == 0) {
                String.format(it.context.getText(R.string.see_income_order_ratio).toString(), percentInt.format(data.divideInto))
            } else {
                String.format(it.context.getText(R.string.see_income_advert_ratio).toString(), percentInt.format(data.divideInto))
            }
        }
        itemHolder.tv(R.id.itemIncomeUserCasesName)?.text = data.caseVo.userName

        itemHolder.tv(R.id.meBillTotalTitle)?.text = "访问人数"
        itemHolder.tv(R.id.meBillTotal)?.text = data.caseVo.caseVisit.toString()

        // The title here and the value below share one type test: payer count for type 0 and ad
        // completion count for anything else.
        itemHolder.tv(R.id.meBillNowTitle)?.text =if (data.type == 0) "支付人数" else "广告完播量"
        itemHolder.tv(R.id.meBillNow)?.let {
            it.setTextColor(ContextCompat.getColor(it.context, R.color.black))
            it.text =if (data.type == 0) data.caseVo.casePay.toString() else data.caseVo.casePv.toString()
        }

        itemHolder.tv(R.id.meBillYesterdayTitle)?.text = "当日收益"
        itemHolder.tv(R.id.meBillYesterday)?.text = data.caseVo.caseToday.toString()

        itemHolder.tv(R.id.seeIncomeAnalysis)?.let {
            if (data.type != 0) {
                it.text = "当日eCPM：" + data.caseVo.caseEcpm
            }
            // Text is set only for non-zero types, and for type 0 the view is hidden, so its old
            // text is never shown.
            it.visibility = if (data.type == 0) View.GONE else View.VISIBLE
        }
        itemHolder.img(R.id.itemIncomeUserCasesHeadImg)?.let {
            it.context?.let { con ->
                GlideEngine.createGlideEngine().loadImage(con, data.caseVo.headUrl, it)
            }
        }
    }
}
