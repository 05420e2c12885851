/*
 * Fragment version of the list base. The adapter and its status item are built at construction.
 * initData, run once from BaseFragment.onViewCreated, wraps the fragment's root view and wires the
 * RecyclerView and SwipeRefreshLayout from base_recycler_layout. Unlike the activity, it starts no
 * first load: a refresh starts only from a swipe or from the status item's retry in the error
 * state.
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
 * 基础的列表界面
 */
abstract class BaseRecyclerFragment : BaseFragment() {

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
     * The status item's refresh button calls onRefresh only in the error state.
     */
    init {
        dslAdapter = DslAdapter().apply {
            dslAdapterStatusItem = AppAdapterStatusItem()
            dslAdapterStatusItem.onRefresh = {
                //状态页的刷新按钮点击
                if (dslAdapterStatusItem.itemState == DslAdapterStatusItem.ADAPTER_STATUS_ERROR) {
                    this@BaseRecyclerFragment.onRefresh()
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.base_recycler_layout

    override fun initData() {
        // view is non-null here because initData is only called from onViewCreated.
        mDslViewHolder = DslViewHolder(view!!)
        initBaseLayout()
        onInitBaseLayoutAfter()
    }

    open fun onInitBaseLayoutAfter() {}

    /** 初始化布局 */
    open fun initBaseLayout() {
        // initData runs once per instance and the root view is reused, so the decorations are
        // added to the list only once.
        mDslViewHolder.v<RecyclerView>(R.id.base_recycler_view)?.let {
            mRecyclerView = it

            //..::RecyclerView::
            it.addItemDecoration(baseDslItemDecoration)
            hoverItemDecoration.attachToRecyclerView(it)
            it.setHasFixedSize(true)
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
        // The base version stops the spinner 1000 ms later, posted through the view holder.
        // Overrides that skip super must clear isRefreshing themselves.
        mDslViewHolder.postDelay(1_000) {
            mRefreshLayout.isRefreshing = false
        }
    }

    /**
     * 装载一些Item
     */
    open fun renderAdapter(render: DslAdapter.() -> Unit) {
        render(dslAdapter)
    }
}
