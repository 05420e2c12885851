/*
 * Binds a section title row: itemText goes into one text view, and a second text view gets a fixed
 * span-styled line whose percentage part is red.
 */
package com.eltalix.yitui.dslitem

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import com.eltalix.yitui.R
import com.eltalix.yitui.widget.span.KtxSpan

class HomeTitleItem : DslAdapterItem() {

    var itemText: CharSequence? = null

    init {
        itemLayoutId = R.layout.item_home_title
    }

    override fun onItemBind(
        itemHolder: DslViewHolder,
        itemPosition: Int,
        adapterItem: DslAdapterItem,
        payloads: List<Any>
    ) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)

        itemHolder.tv(R.id.text_view)?.setText(itemText)

        itemHolder.tv(R.id.itemHomeExample)?.apply {
            // The cast requires itemHomeExample to be an AppCompatTextView.
            val span = KtxSpan().with(this as AppCompatTextView)
            span.text("总分佣比例", false)
            span.text(
                "100%",
                false,
                foregroundColor = ContextCompat.getColor(context, R.color.red_FD492A)
            )
            // The span builder is shown only here, after both parts have been appended.
            span.mTextView.text = span.mSpanBuilder
        }
    }
}
