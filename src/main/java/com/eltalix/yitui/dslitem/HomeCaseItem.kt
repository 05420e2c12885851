/*
 * Shows the home case layout unchanged. The bind only calls the base class, so nothing from
 * itemData reaches the views.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

class HomeCaseItem : DslAdapterItem() {

    init {
        itemLayoutId = R.layout.item_home_case
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>

    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
    }

}
