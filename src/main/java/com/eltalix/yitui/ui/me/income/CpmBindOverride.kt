package com.eltalix.yitui.ui.me.income

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

/**
 * The CPM row's bind override: its date opens the date picker.
 */
internal class CpmBindOverride(val activity: SeeIncomeActivity) :
    (DslViewHolder, Int, DslAdapterItem, List<Any>) -> Unit {
    override fun invoke(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem, payloads: List<Any>) {
        itemHolder.throttleClick(R.id.cpmIncomeOrderHint, CpmBindOverrideClick(this))
    }
}
