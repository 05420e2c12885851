/*
 * Base for list screens. The DslAdapter and its AppAdapterStatusItem are built at construction.
 * BaseActivity.onCreate then calls initData, which wraps the window's decor view, finds the
 * RecyclerView and SwipeRefreshLayout in base_recycler_toolbar_layout, wires both to the adapter
 * and onRefresh, and triggers a first onRefresh. Subclasses override onRefresh to load data and
 * fill the adapter through renderAdapter.
 */
package com.eltalix.yitui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.angcyo.dsladapter.DslAdapter
import com.angcyo.dsladapter.DslAdapterStatusItem
import com.angcyo.dsladapter.DslItemDecoration
import com.angcyo.dsladapter.DslViewHolder
import com.angcyo.dsladapter.HoverItemDecoration
import com.eltalix.yitui.dsl.AppAdapterStatusItem

/**
 * 基于列表的基类
 */
abstract class BaseRecyclerActivity : BaseActivity() {

    lateinit var mDslViewHolder: DslViewHolder
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRefreshLayout: SwipeRefreshLayout

    /**
     * 悬停Header
     */
    var hoverItemDecoration: HoverItemDecoration = HoverItemDecoration()

    /**
     * 基础分隔线
     */
    var baseDslItemDecoration = DslItemDecoration()

    /**
     * Adapter
     */
    var dslAdapter: DslAdapter

    /**
     * The adapter exists from construction. The status item's refresh button calls onRefresh only
     * in the error state.
     */
    init {
        dslAdapter = DslAdapter().apply {
            dslAdapterStatusItem = AppAdapterStatusItem()
            dslAdapterStatusItem.onRefresh = {
                //状态页的刷新按钮点击
                if (dslAdapterStatusItem.itemState == DslAdapterStatusItem.ADAPTER_STATUS_ERROR) {
                    this@BaseRecyclerActivity.onRefresh()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.base_recycler_toolbar_layout

    override fun initData() {
        mDslViewHolder = DslViewHolder(window.decorView)
        initBaseLayout()
        // initBaseLayout must run before onRefresh. onRefresh reads mRefreshLayout, which stays
        // uninitialized and throws if the layout has no base_refresh_layout.
        onInitBaseLayoutAfter()
        // 首次加载
        onRefresh()
    }

    open fun onInitBaseLayoutAfter() {}

    /** 初始化布局 */
    open fun initBaseLayout() {
        mDslViewHolder.v<RecyclerView>(R.id.base_recycler_view)?.let {
            mRecyclerView = it

            //..::RecyclerView::
            it.addItemDecoration(baseDslItemDecoration)
            hoverItemDecoration.attachToRecyclerView(it)
            it.setHasFixedSize(true)
            // The list is vertical and not reversed.
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = dslAdapter
        }

        mDslViewHolder.v<SwipeRefreshLayout>(R.id.base_refresh_layout)?.let {
            mRefreshLayout = it
            //..::RefreshLayout::
            it.setOnRefreshListener {
                onRefresh()
            }
        }
    }

    open fun onRefresh() {
        // The default only stops the spinner. An override that skips super must clear isRefreshing
        // itself, or the spinner keeps turning.
        mRefreshLayout.isRefreshing = false
    }

    /**
     * 装载一些Item
     */
    open fun renderAdapter(render: DslAdapter.() -> Unit) {
        // Runs the block with dslAdapter as receiver, so items are added with the adapter's own
        // DSL calls.
        render(dslAdapter)
    }

}
