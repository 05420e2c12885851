/*
 * Stand-in for DslAdapter (com.angcyo.dsladapter): the adapter, its load-more item and the extensions the app calls.
 */
package com.angcyo.dsladapter

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over [DslAdapterItem]s. It shows the header items, then either the data items followed
 * by [dslLoadMoreItem] (while more pages may come), or, when the status is not NORMAL, [dslAdapterStatusItem]
 * alone in place of the data.
 */
class DslAdapter : RecyclerView.Adapter<DslViewHolder>() {

    private val headerItems = mutableListOf<DslAdapterItem>()

    private val dataItems = mutableListOf<DslAdapterItem>()

    /** The data items made by the last [updateData] pages. */
    private val pageItems = mutableListOf<DslAdapterItem>()

    /** What the RecyclerView shows, rebuilt on every change. */
    private var shownItems: List<DslAdapterItem> = emptyList()

    /** One item per view type, asked to create the views of that type. */
    private val viewTypeItems = HashMap<Int, DslAdapterItem>()

    /** True once [updateData] ran. */
    private var paged = false

    /** False until a full page arrived through [updateData], and after a short one. */
    private var hasMorePage = false

    var dslAdapterStatusItem: DslAdapterStatusItem = DslAdapterStatusItem()
        set(value) {
            field = value
            notifyShown()
        }

    val dslLoadMoreItem = DslLoadMoreItem()

    /** Shows the status item alone (LOADING, EMPTY, ERROR) or the data (NORMAL). */
    fun setAdapterStatus(status: Int) {
        dslAdapterStatusItem.itemState = status
        notifyShown()
    }

    fun changeHeaderItems(change: (MutableList<DslAdapterItem>) -> Unit) {
        change(headerItems)
        notifyShown()
    }

    fun addLastItem(item: DslAdapterItem) {
        dataItems.add(item)
        notifyShown()
    }

    fun removeItem(item: DslAdapterItem) {
        headerItems.remove(item)
        dataItems.remove(item)
        pageItems.remove(item)
        notifyShown()
    }

    /** Configures [item] and adds it after the data items. */
    fun <T : DslAdapterItem> dslItem(item: T, config: T.() -> Unit = {}): T {
        item.config()
        addLastItem(item)
        return item
    }

    fun getDataList(useFilterList: Boolean = true): List<DslAdapterItem> = dataItems

    /** The first header or data item whose itemTag is [tag]. */
    operator fun get(tag: String, useFilterList: Boolean = true): DslAdapterItem? =
        headerItems.find { it.itemTag == tag } ?: dataItems.find { it.itemTag == tag }

    /**
     * Page 1 replaces the items of earlier pages (other data items stay), a later page appends; each item gets its
     * data. oldItem is the item at that index of the earlier page 1, or before any page the data item at that
     * index (render's items); an old item that is reused moves into the page. A page shorter than pageSize is the
     * last one.
     */
    internal fun updatePage(config: UpdateDataConfig) {
        val firstPage = config.updatePage <= 1
        val oldItems = if (!firstPage) emptyList() else if (paged) pageItems.toList() else dataItems.toList()
        if (firstPage) {
            dataItems.removeAll(pageItems)
            pageItems.clear()
        }
        paged = true
        config.updateDataList.forEachIndexed { index, data ->
            config.updateOrCreateItem(oldItems.getOrNull(index), data, index)?.let {
                it.itemData = data
                dataItems.remove(it)
                pageItems.add(it)
                dataItems.add(it)
            }
        }
        hasMorePage = config.updateDataList.size >= config.pageSize
        dslLoadMoreItem.loadRequested = false
        notifyShown()
    }

    internal fun notifyShown() {
        val list = ArrayList<DslAdapterItem>(headerItems)
        if (dslAdapterStatusItem.itemState != DslAdapterStatusItem.ADAPTER_STATUS_NORMAL) {
            list.add(dslAdapterStatusItem)
        } else {
            list.addAll(dataItems)
            if (hasMorePage) list.add(dslLoadMoreItem)
        }
        list.forEach { it.itemDslAdapter = this }
        shownItems = list
        notifyDataSetChanged()
    }

    internal fun shownIndexOf(item: DslAdapterItem): Int = shownItems.indexOf(item)

    internal fun itemAt(position: Int): DslAdapterItem? = shownItems.getOrNull(position)

    override fun getItemCount(): Int = shownItems.size

    override fun getItemViewType(position: Int): Int {
        val item = shownItems[position]
        val type = item.itemViewType()
        viewTypeItems[type] = item
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DslViewHolder =
        DslViewHolder(viewTypeItems.getValue(viewType).createItemView(parent, viewType))

    override fun onBindViewHolder(holder: DslViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: DslViewHolder, position: Int, payloads: MutableList<Any>) {
        shownItems[position].bindItem(holder, position, payloads)
    }

    override fun onViewRecycled(holder: DslViewHolder) {
        holder.boundItem?.onItemViewRecycled(holder, holder.bindingAdapterPosition)
    }

    companion object {
        /** The payload of [DslAdapterItem.updateAdapterItem]: the view is rebound in place. */
        internal const val PAYLOAD_UPDATE = "update"
    }
}

/** The item after the data while more pages may come; calls [onLoadMore] once when it is bound. */
class DslLoadMoreItem : DslAdapterItem() {

    var onLoadMore: (DslViewHolder) -> Unit = {}

    /** Set when onLoadMore was called, cleared when the next page arrives. */
    internal var loadRequested = false

    override fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        super.onItemBind(itemHolder, itemPosition, adapterItem)
        if (!loadRequested) {
            loadRequested = true
            // posted: the adapter may not change while the RecyclerView binds
            Handler(Looper.getMainLooper()).post { onLoadMore(itemHolder) }
        }
    }

    override fun itemViewType(): Int = VIEW_TYPE

    override fun createItemView(parent: ViewGroup, viewType: Int): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        val padding = 12 * dpi
        setPadding(padding, padding, padding, padding)
        text = "加载中..."
    }

    companion object {
        private const val VIEW_TYPE = -2000
    }
}

/** A blank row of a fixed height in px. */
private class DslEmptyItem(val height: Int) : DslAdapterItem() {

    override fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        super.onItemBind(itemHolder, itemPosition, adapterItem)
        itemHolder.itemView.layoutParams = itemHolder.itemView.layoutParams.apply { height = this@DslEmptyItem.height }
    }

    override fun itemViewType(): Int = VIEW_TYPE

    override fun createItemView(parent: ViewGroup, viewType: Int): View = View(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    companion object {
        private const val VIEW_TYPE = -3000
    }
}

/** What [updateData] is told: the page, its size, its data and how each data becomes an item. */
class UpdateDataConfig {
    var updatePage: Int = 1
    var pageSize: Int = 20
    var updateDataList: List<Any?> = emptyList()

    /** Builds the item of data (reusing oldItem, the item at that index of the earlier page 1); null skips it. */
    var updateOrCreateItem: (oldItem: DslAdapterItem?, data: Any?, index: Int) -> DslAdapterItem? = { _, _, _ -> null }
}

fun DslAdapter.updateData(action: UpdateDataConfig.() -> Unit) {
    updatePage(UpdateDataConfig().apply(action))
}

fun DslAdapter.findItemByTag(tag: String, useFilterList: Boolean = true): DslAdapterItem? = get(tag, useFilterList)

/** Adds a plain item of [layoutId]. */
fun DslAdapter.dslItem(layoutId: Int, config: DslAdapterItem.() -> Unit = {}): DslAdapterItem =
    dslItem(DslAdapterItem().apply { itemLayoutId = layoutId }, config)

/** Runs [action] on the adapter, then shows the result. */
fun DslAdapter.render(action: DslAdapter.() -> Unit) {
    action()
    notifyShown()
}

/** Adds a blank row [height] px high after the data items. */
fun DslAdapter.renderEmptyItem(height: Int) {
    addLastItem(DslEmptyItem(height))
}
