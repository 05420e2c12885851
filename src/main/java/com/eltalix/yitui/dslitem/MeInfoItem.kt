/*
 * Fills the profile header of item_me_infor from the MeModel in data. It shows the nickname, the
 * phone, a partly hidden aliPay account, a bind-or-edit button label and the avatar loaded via
 * GlideEngine.
 */
package com.eltalix.yitui.dslitem

import android.text.TextUtils
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.model.MeModel
import com.eltalix.yitui.util.glide.GlideEngine

class MeInfoItem : DslAdapterItem() {
    var data: MeModel?= null

    init {
        itemLayoutId = R.layout.item_me_infor
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.tv(R.id.meName)?.text = data?.nickname
        itemHolder.tv(R.id.mePhone)?.text = data?.userPhone

        // Mask the middle of longer Alipay accounts
        itemHolder.tv(R.id.meAliPay)?.let {
            it.text = when {
                data?.aliPay != null -> {
                    // Accounts shorter than 7 characters are shown unchanged, while longer ones
                    // keep 3 characters at each end, so 13812345678 becomes 138****678.
                    if (data!!.aliPay!!.length < 7){
                        data!!.aliPay
                    }else{
                        data!!.aliPay!!.substring(0, 3) + "****" + data!!.aliPay!!.substring(data!!.aliPay!!.length -3, data!!.aliPay!!.length)
                    }
                }
                else -> {
                    ""
                }
            }
        }

        // An absent or empty aliPay labels the button 绑定 (bind), and any other value labels it 编辑
        // (edit).
        itemHolder.tv(R.id.meAliPayBt)?.text = if (TextUtils.isEmpty(data?.aliPay)){
            "绑定"
        }else{
            "编辑"
        }
        itemHolder.img(R.id.meLogo)?.let {
            // data is dereferenced with !! here, so it must be set before the item is bound.
            it.context?.let { con ->
                GlideEngine.createGlideEngine().loadImage(con, data!!.headImgUrl, it)
            }

        }
    }
}
