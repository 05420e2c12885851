/*
 * Tags the wallet row so the activity can find it, and routes the row's withdraw tap to the
 * activity with the row's current data.
 */
package com.eltalix.yitui.ui.me

import com.eltalix.yitui.dslitem.MyWalletItem

class MyWalletItemClickBinder(val activity: MyWalletActivity) : (MyWalletItem) -> Unit {
    override fun invoke(item: MyWalletItem) = item.run {
        itemTag = MyWalletActivity.WALLET_ITEM
        // The tap does nothing while the row has no data yet.
        reflectClick = {
            item.data?.also {
                activity.reflectClickListeners(it)
            }
        }
    }
}
