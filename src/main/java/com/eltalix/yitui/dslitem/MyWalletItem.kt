/*
 * Binds a wallet summary row in a DslAdapter list. The fixed titles and the withdraw button label
 * are written on every bind. When itemData holds a MyWalletData, the balance, total, CPS and CPM
 * figures and the throttled withdraw click are filled in, and the caller sets reflectClick
 * beforehand.
 */
package com.eltalix.yitui.dslitem

import android.graphics.Color
import android.view.View
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.MyWalletData
import com.eltalix.yitui.widget.roundview.RoundButton

/**
 * 功能：钱包
 */
class MyWalletItem : DslAdapterItem() {

    /**
     * 数据
     */
    var data: MyWalletData? = null

    /**
     * 点击事件
     */
    var reflectClick: (View) -> Unit = {}

    init {
        itemLayoutId = R.layout.item_my_wallet
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.view(R.id.meBillGroup)?.setBackgroundColor(Color.TRANSPARENT)
        itemHolder.tv(R.id.meBillTotalTitle)?.text = "总收益（元）"
        itemHolder.tv(R.id.meBillNowTitle)?.text = "CPS收益（元）"
        itemHolder.tv(R.id.meBillYesterdayTitle)?.text = "CPM收益（元）"
        itemHolder.v<RoundButton>(R.id.meBillReflectBt)?.text = "申请提现"
        // Without itemData the row keeps only its titles; otherwise itemData must be a
        // MyWalletData, or the cast throws.
        val itemData = this.itemData ?: return
        data = itemData as MyWalletData
        // The click is attached again on each bind, so a reflectClick swapped later takes effect
        // at the next bind.
        itemHolder.throttleClick(R.id.meBillReflectBt, reflectClick)
        itemHolder.tv(R.id.meBillBalance)?.text = data?.money.toString()
        itemHolder.tv(R.id.meBillTotal)?.text = data?.totalRevenue.toString()
        itemHolder.tv(R.id.meBillNow)?.text = data?.cps.toString()
        itemHolder.tv(R.id.meBillYesterday)?.text = data?.cpm.toString()
    }

}
