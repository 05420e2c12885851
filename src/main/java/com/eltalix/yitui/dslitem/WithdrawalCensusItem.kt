/*
 * Holds one withdrawal total for a list row. The caller sets total before binding, and each bind
 * copies it into the number view.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

/**
 * 提现统计里面的提现总金额
 */
class WithdrawalCensusItem : DslAdapterItem() {

    /**
     * Shown as given, with no formatting, and stays "0" until the caller assigns it.
     */
    var total: String = "0"

    init {
        itemLayoutId = R.layout.item_withdrawal_census
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.tv(R.id.item_withdrawal_census_num)?.text = total
    }
}
