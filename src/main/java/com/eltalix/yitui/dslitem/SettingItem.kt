/*
 * Binds a single settings row whose only content is itemText, which the caller sets before the
 * list binds.
 */
package com.eltalix.yitui.dslitem

import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R

/**
 * 功能： 设置类item
 */
class SettingItem : DslAdapterItem() {
    var itemText: CharSequence? = null

    init {
        itemLayoutId = R.layout.item_setting_item
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // itemText is read at every bind, so a null value clears the row's label.
        itemHolder.tv(R.id.settingItemName)?.let {
            //设置文字
            it.text = itemText
        }
    }
}
