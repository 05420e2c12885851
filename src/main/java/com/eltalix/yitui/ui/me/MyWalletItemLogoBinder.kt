/*
 * Bind override for the withdrawal-record row. It hides the row's logo image and gives the name a
 * 24 dp left padding, so the text keeps an indent without the icon.
 */
package com.eltalix.yitui.ui.me

import android.view.View
import android.widget.ImageView
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.util.dp2px

val MyWalletItemLogoBinder = { itemHolder: DslViewHolder,
                                 position: Int,
                                 item: DslAdapterItem,
                                 payloads: List<Any> ->
    itemHolder.v<ImageView>(R.id.meItemLogo)?.run {
        visibility = View.GONE
    }
    itemHolder.view(R.id.meItemName)?.also {
        it.setPadding(it.dp2px(24),0,0,0)
    }
    Unit
}
