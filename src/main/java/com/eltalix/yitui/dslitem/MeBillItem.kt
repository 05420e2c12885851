/*
 * Binds the balance card of item_me_bill from a MeModel placed in data and routes presses on the
 * reflect button to reflectClick.
 */
package com.eltalix.yitui.dslitem

import android.view.View
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.MeModel

class MeBillItem : DslAdapterItem() {
    var data: MeModel?= null

    /**
     * Defaults to a no-op. Assign it before binding, because the throttled listener takes the
     * value current at bind time.
     */
    var reflectClick: (View) -> Unit = {}

    init {
        itemLayoutId = R.layout.item_me_bill
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.throttleClick(R.id.meBillReflectBt, reflectClick)
        // When data is null, each field shows the text "null", because toString on a null
        // reference returns that string.
        itemHolder.tv(R.id.meBillBalance)?.text = data?.money.toString()
        itemHolder.tv(R.id.meBillTotal)?.text = data?.totalRevenue.toString()
        itemHolder.tv(R.id.meBillNow)?.text = data?.todayRevenue.toString()
        itemHolder.tv(R.id.meBillYesterday)?.text = data?.yesterdayRevenue.toString()
    }
}
