/*
 * Stand-in for DslAdapter's DslItemDecoration and HoverItemDecoration (com.angcyo.dsladapter).
 */
package com.angcyo.dsladapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves each item's itemBottomInsert below it and paints it in itemDecorationColor, or lets the item's onDraw paint it.
 */
class DslItemDecoration : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val offsetRect = Rect()

    private val drawRect = Rect()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val item = (parent.adapter as? DslAdapter)?.itemAt(parent.getChildAdapterPosition(view))
        // Only the bottom offset is set in this stub; the library's DslItemDecoration also applies
        // the item's top, left and right inserts.
        outRect.set(0, 0, 0, item?.itemBottomInsert ?: 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? DslAdapter ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val item = adapter.itemAt(position) ?: continue
            if (item.itemBottomInsert <= 0) continue
            offsetRect.set(0, 0, 0, item.itemBottomInsert)
            val onDraw = item.onDraw
            if (onDraw != null) {
                onDraw(canvas, paint, child, offsetRect, adapter.itemCount, position, drawRect)
            } else {
                paint.color = item.itemDecorationColor
                drawRect.set(child.left, child.bottom, child.right, child.bottom + item.itemBottomInsert)
                canvas.drawRect(drawRect, paint)
            }
        }
    }
}

/**
 * Keeps the last itemIsHover item at or above the first visible row drawn at the top of the list once it scrolled
 * off (a drawn copy of its view).
 */
class HoverItemDecoration : RecyclerView.ItemDecoration() {

    private var hoverHolder: DslViewHolder? = null

    private var hoverItem: DslAdapterItem? = null

    private var hoverViewType = 0

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addItemDecoration(this)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter as? DslAdapter ?: return
        val first = parent.getChildAt(0) ?: return
        val firstPosition = parent.getChildAdapterPosition(first)
        if (firstPosition == RecyclerView.NO_POSITION) return
        var position = firstPosition
        while (position >= 0 && adapter.itemAt(position)?.itemIsHover != true) position--
        if (position < 0 || (position == firstPosition && first.top >= 0)) return

        val item = adapter.itemAt(position) ?: return
        val viewType = adapter.getItemViewType(position)
        var holder = hoverHolder
        if (holder == null || hoverViewType != viewType) {
            holder = adapter.onCreateViewHolder(parent, viewType)
            hoverViewType = viewType
            hoverHolder = holder
            hoverItem = null
        }
        val view = holder.itemView
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        if (hoverItem !== item || view.width != width) {
            item.bindItem(holder, position, emptyList())
            hoverItem = item
            val height = view.layoutParams?.height ?: 0
            view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
        canvas.save()
        canvas.translate(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat())
        view.draw(canvas)
        canvas.restore()
    }
}
