/*
 * Binds one TeamRecord, taken from itemData, to the name, money, date and avatar views. It also
 * sets up the divider under the row and draws it through setOnDraw. The divider is indented from
 * the left, except at one position near the end of the list where it spans the full width.
 */
package com.eltalix.yitui.dslitem

import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dp
import com.angcyo.dsladapter.dpi
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.TeamRecord
import com.eltalix.yitui.util.DateUtil
import com.eltalix.yitui.util.glide.GlideEngine

class  TeamItem: DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_team
    }
    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {

        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        // itemData must be a TeamRecord; any other value makes this cast throw.
        val data = itemData as TeamRecord
        itemHolder.tv(R.id.itemTeamName)?.apply {
            text = data.userName
        }
        itemHolder.tv(R.id.itemTeamIncome)?.apply {
            text = data.money.toString()
        }
        itemHolder.tv(R.id.itemTeamDate)?.apply {
            text = DateUtil.dateToString(data.createTime,"yyyy-MM-dd")
        }
        itemHolder.img(R.id.itemTeamLogo)?.let {
            val context = it.context
            // The Glide load is skipped when there is no context.
            if (context != null){
                GlideEngine.createGlideEngine().loadImage(context, data.headUrl, it)
            }

        }

        // Divider thickness is 0.8 dp truncated to whole pixels; for example, dp 3.0 gives 2.4,
        // stored as 2.
        itemBottomInsert = (dp * 0.8f).toInt()
        itemDecorationColor = ContextCompat.getColor(MyApp.app, R.color.diver_e7e8e7)
        // The full-width position is itemCount-1 when there are fewer than 12 items, otherwise
        // itemCount-2. For example, 5 items make position 4 full width and 20 items make position
        // 18 full width; all other rows start 84 dp from the left.
        setOnDraw { canvas, paint, itemView, params, itemCount, position, itemDecorationRect ->
            paint.color = itemDecorationColor

            // 分割线左侧缩进,仅在匹配位置时铺满
            itemDecorationRect.set(
                itemView.left + if(itemCount-(if(itemCount<12)1 else 2)==position)0 else
                    dpi * 84, itemView.bottom,
                itemView.right, itemView.bottom + params.bottom
            )
            canvas.drawRect(itemDecorationRect, paint)
            // The decoration drawable is drawn over the same rectangle after the solid fill.
            onDrawItemDecorationDrawable(canvas, itemDecorationRect)

        }
    }
}
