/*
 * Binds the team header. A tab strip forwards the selected index to itemTabChanged for user-made
 * changes only, the invite code is shown through a format string, and a copy button puts
 * inviteCode on the clipboard. inviteCode must be set before binding, because both the label and
 * the copy action read it at that time.
 */
package com.eltalix.yitui.dslitem

import android.content.ClipData
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.tablayout.DslTabLayout
import com.eltalix.yitui.R
import com.eltalix.yitui.util.getClipboardManager
import com.eltalix.yitui.util.toast

class  TeamHeaderItem: DslAdapterItem() {
    companion object{
        const val TEAM_HEADER_TAB = "TEAM_HEADER_TAB"
    }
    init {
        itemLayoutId = R.layout.item_team_header
    }
    var itemTabChanged: (Int) -> Unit = { }
    var inviteCode: String? = ""

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem
    ) {

        super.onItemBind(itemHolder, itemPosition, adapterItem)
        itemHolder.v<DslTabLayout>(R.id.itemTeamTab)?.let {
            it.configTabLayoutConfig {
                setOnSelectIndexChange { fromIndex, selectIndexList, reselect, fromUser ->
                    tabLayout.dslSelector.updateStyle()
                    if (fromUser)
                        // Only the first entry of the selection list is passed on.
                        itemTabChanged(selectIndexList[0])
                }
            }
        }

        itemHolder.tv(R.id.itemTeamInviteCode)?.let {
            it.text = it.context.getString(R.string.tem_code).format(inviteCode)
        }
        itemHolder.throttleClick(R.id.itemTeamInviteCopy, { view ->
            view.context.getClipboardManager()?.let {
                val data = ClipData.newPlainText("Label", inviteCode)
                it.setPrimaryClip(data)
                view.context.toast("复制成功")
            }

        })
    }
}
