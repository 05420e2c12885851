/*
 * A simple menu row from item_me that shows itemText and, when one is given, a drawable resource
 * as its logo.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

class MeItem : DslAdapterItem() {

    var itemText: CharSequence ?= null
    var logo :Int ?= null
    init {
        itemLayoutId = R.layout.item_me
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.tv(R.id.meItemName)?.text = itemText
        // When logo is null, the image view is left untouched and keeps whatever the layout or an
        // earlier bind set.
        logo?.let { itemHolder.img(R.id.meItemLogo)?.setImageResource(it) }
    }
}
