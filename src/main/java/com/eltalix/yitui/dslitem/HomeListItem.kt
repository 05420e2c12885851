/*
 * Binds one home list row from a Record: name, intro, a logo with rounded corners, a spread button
 * styled by the verify flag, and a colored label. It also sets up a bottom divider drawn by
 * onDraw, inset on the left except on one chosen row. record must be set before binding, because
 * several fields are read with !!.
 */
package com.eltalix.yitui.dslitem

import android.graphics.Color
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.dp
import com.angcyo.dsladapter.dpi
import com.eltalix.yitui.MyApp
import com.eltalix.yitui.R
import com.eltalix.yitui.model.Record
import com.eltalix.yitui.util.glide.GlideEngine
import com.eltalix.yitui.widget.roundview.RoundTextView

/**
 * 首页列表item
 */
class HomeListItem : DslAdapterItem() {

    var record: Record? = null
    var spreadClick: (View) -> Unit = {}

    init {
        itemLayoutId = R.layout.item_home
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        itemHolder.tv(R.id.homeItemName)?.setText(record!!.appletName)
        itemHolder.tv(R.id.homeItemIntro)?.setText(record!!.appletInfo)

        // Clicks on the spread button are throttled before reaching spreadClick.
        itemHolder.throttleClick(R.id.homeItemSpread, spreadClick)

        itemHolder.img(R.id.homeItemLogo)?.apply {
            context?.let { con ->
                GlideEngine.createGlideEngine().loadImage(
                    con,
                    record!!.appletLogo,
                    this,
                    dpi * 6 //圆角
                )
            }
        }
        //按钮
        itemHolder.v<Button>(R.id.homeItemSpread)?.apply {
            // Only isVerify equal to 0 gets the spread style; any other value, or a null record,
            // gets the pending style.
            if (record?.isVerify == 0) {
                background = ContextCompat.getDrawable(context, R.drawable.bg_tui_guang)
                text = "推广"
            } else {
                background = ContextCompat.getDrawable(context, R.drawable.bg_dai_shang_xian)
                text = "待上线"
            }
        }
        //底部
        itemBottomInsert = (dp * 0.8f).toInt()
        itemDecorationColor = ContextCompat.getColor(
            MyApp.app,
            R.color.diver_e7e8e7
        )
        // Draws the divider below the row. The row at position itemCount - rule spans the full
        // width, and every other row starts 84 dp in. With itemCount 10, rule is 1, so position 9
        // is full width; with itemCount 20, rule is 2, so position 18 is.
        onDraw = { canvas, paint, itemView, offsetRect, itemCount, position, drawRect ->
            paint.color = itemDecorationColor
            val rule =
                (if (itemCount < 12) 1 else 2)
            drawRect.set(
                if (itemCount - rule == position) itemView.left else itemView.left + dpi * 84,
                itemView.bottom,
                itemView.right,
                (itemView.bottom + offsetRect.bottom),
            )
            canvas.drawRect(drawRect, paint)
            onDrawItemDecorationDrawable.invoke(canvas, drawRect)
        }

        //标签颜色以及状态
        itemHolder.v<RoundTextView>(R.id.homeLabel)?.apply {
            record?.let { r ->
                //设置字体颜色
                r.colour?.let {
                    // Expects a string accepted by Color.parseColor, such as #RRGGBB; a null field
                    // leaves that part of the style unchanged.
                    setTextColor(Color.parseColor(it))
                }
                //背景
                r.background?.let {
                    delegate.setBackgroundColor(Color.parseColor(it))
                }
                //描边
                r.border?.let {
                    delegate.setStrokeColor(Color.parseColor(it))
                }
                //内容
                r.typeName?.let {
                    text = it
                }
                /**
                 * Applies the background and stroke colors set on the delegate above.
                 */
                delegate.update()
            }
        }
    }
}
