/*
 * Builds the detail page's intro row, tagged SeeIncomeActivity.INTRO_ITEM, and binds its spread
 * button to the activity.
 */
package com.eltalix.yitui.ui.me.income

import com.angcyo.dsladapter.DslAdapter
import com.angcyo.dsladapter.dslItem
import com.eltalix.yitui.R
import com.eltalix.yitui.dslitem.SeeIncomeIntroItem
import com.eltalix.yitui.model.SeeIncomeData

/**
 * The detail page's first row: the mini-program's intro, whose button copies the case text.
 */
internal class SeeIncomeInitAdapter(private val activity: SeeIncomeActivity) : (DslAdapter) -> Unit {
    override fun invoke(adapter: DslAdapter) {
        adapter.dslItem(SeeIncomeIntroItem()) {
            itemTag = SeeIncomeActivity.INTRO_ITEM
            // itemData is read when the button is clicked, not when the row is bound. Until it
            // holds a SeeIncomeData the click does nothing, and the clicked view is passed on to
            // spreadClick.
            itemBindOverride = { itemHolder, _, adapterItem, _ ->
                itemHolder.throttleClick(R.id.seeIncomeSpreadBt) {
                    (adapterItem.itemData as? SeeIncomeData)?.let { data -> activity.spreadClick(data, it) }
                }
            }
        }
    }
}
