/*
 * Stand-in for DslAdapter's DslAdapterItem (com.angcyo.dsladapter): only the members the app calls.
 */
package com.angcyo.dsladapter

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * One row of a [DslAdapter]: inflates [itemLayoutId] (which is also its view type) and binds it in [onItemBind].
 * Its lifecycle is RESUMED once it has been bound.
 */
open class DslAdapterItem : LifecycleOwner {

    var itemLayoutId: Int = -1

    var itemData: Any? = null

    var itemTag: String? = null

    /** Drawn at the top of the list while it scrolls ([HoverItemDecoration]). */
    var itemIsHover: Boolean = false

    /** Marks the item as changed by its owner; the adapter rebinds every shown item on each data change. */
    var itemChanging: Boolean = false

    /** Space left below the item by [DslItemDecoration], in px, painted in [itemDecorationColor]. */
    var itemBottomInsert: Int = 0

    var itemDecorationColor: Int = Color.TRANSPARENT

    /** Click on the whole item view. */
    var itemClick: ((View) -> Unit)? = null

    /** Runs on every bind, after the item's own binding. */
    var itemBindOverride: (itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem, payloads: List<Any>) -> Unit =
        { _, _, _, _ -> }

    /** Draws the space below the item in place of [DslItemDecoration]'s plain fill. */
    var onDraw: ((canvas: Canvas, paint: Paint, itemView: View, offsetRect: Rect, itemCount: Int, position: Int, drawRect: Rect) -> Unit)? =
        null

    @JvmName("setOnDrawAction")
    fun setOnDraw(action: (canvas: Canvas, paint: Paint, itemView: View, offsetRect: Rect, itemCount: Int, position: Int, drawRect: Rect) -> Unit) {
        onDraw = action
    }

    /** Called by [onDraw] handlers after they painted the space; the stand-in has no drawable, so it draws nothing. */
    var onDrawItemDecorationDrawable: (canvas: Canvas, rect: Rect) -> Unit = { _, _ -> }

    /** The adapter that shows this item, set when it is laid out in one. */
    internal var itemDslAdapter: DslAdapter? = null

    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    open fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem, payloads: List<Any>) {
        onItemBind(itemHolder, itemPosition, adapterItem)
    }

    open fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        val click = itemClick
        if (click != null) {
            itemHolder.itemView.setOnClickListener { click(it) }
        } else if (itemHolder.itemView.hasOnClickListeners()) {
            itemHolder.itemView.setOnClickListener(null)
        }
        itemBindOverride(itemHolder, itemPosition, adapterItem, emptyList())
    }

    open fun onItemViewRecycled(itemHolder: DslViewHolder, itemPosition: Int) {
    }

    /** Rebinds this item if its adapter shows it. */
    fun updateAdapterItem() {
        val adapter = itemDslAdapter ?: return
        val position = adapter.shownIndexOf(this)
        if (position >= 0) {
            adapter.notifyItemChanged(position, DslAdapter.PAYLOAD_UPDATE)
        }
    }

    internal fun bindItem(itemHolder: DslViewHolder, itemPosition: Int, payloads: List<Any>) {
        itemHolder.boundItem = this
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        onItemBind(itemHolder, itemPosition, this, payloads)
    }

    /** The view type: the layout id, or a negative type for views built in code. */
    internal open fun itemViewType(): Int = itemLayoutId

    /** Makes the view of [viewType]: inflates a layout id, or builds a view in code. */
    internal open fun createItemView(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(viewType, parent, false)
}
