/*
 * Renders one withdrawal record row from the WithdrawalRecordRecord held in itemData: the amount,
 * the creation time as month, day, hour and minute, and a status label. Status sets the amount's
 * colour and both the label's text and its colour.
 */
package com.eltalix.yitui.dslitem

import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.WithdrawalRecordRecord
import com.eltalix.yitui.util.DateUtil

/**
 * 我的-提现记录item
 */
class WithdrawalRecordItem : DslAdapterItem() {

    init {
        itemLayoutId = R.layout.item_withdrawal_record
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // Throws if itemData was not set to a WithdrawalRecordRecord before binding.
        val itemData = itemData as WithdrawalRecordRecord
        //金额
        itemHolder.tv(R.id.itemWithdrawalMoney)?.apply {
            text = itemData.payMoney.toString()
            setTextColor(
                ContextCompat.getColor(
                    context, when (itemData.status) {
                        // Status 0 or 2 greys the amount, while 1 or any other value shows it in
                        // black.
                        0, 2 -> R.color.gay_AA
                        else -> R.color.black_3
                    }
                )
            )
        }
        //时间
        itemHolder.tv(R.id.itemWithdrawalTime)?.apply {
            text = DateUtil.dateToString(itemData.createDate, "MM月dd日 HH:mm")
        }
        //状态
        itemHolder.tv(R.id.itemWithdrawalStatus)?.apply {
            // Each branch sets the label colour as a side effect and yields the label text. The
            // else branch yields an empty label and sets no colour.
            text = when (itemData.status) {
                0 -> {
                    setTextColor(ContextCompat.getColor(context, R.color.black_3))
                    "审核中"
                }
                1 -> {
                    setTextColor(ContextCompat.getColor(context, R.color.black_3))
                    "通过"
                }
                2 -> {
                    setTextColor(ContextCompat.getColor(context, R.color.red_FD492A))
                    "拒绝"
                }
                else -> ""
            }
        }
    }
}
