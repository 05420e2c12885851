/*
 * Stand-in for DslAdapter's DslAdapterStatusItem (com.angcyo.dsladapter): only the members the app calls.
 */
package com.angcyo.dsladapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The page shown in place of the data while the adapter's status is not NORMAL. Each state has a plain page built
 * in code (loading, empty, error with a retry button that calls [onRefresh]), unless [itemStateLayoutMap] gives
 * that state a layout.
 */
open class DslAdapterStatusItem : DslAdapterItem() {

    companion object {
        const val ADAPTER_STATUS_NORMAL = 0
        const val ADAPTER_STATUS_EMPTY = 1
        const val ADAPTER_STATUS_LOADING = 2
        const val ADAPTER_STATUS_ERROR = 3

        /** The tag of the error page's retry button. */
        const val RETRY_TAG = "dsl_status_retry"

        /** View type of a state's page built in code: CODE_VIEW_TYPE - state. */
        private const val CODE_VIEW_TYPE = -1000
    }

    var itemState: Int = ADAPTER_STATUS_NORMAL

    /** Layout id per state, in place of the page built in code. */
    val itemStateLayoutMap = HashMap<Int, Int>()

    /** Called by the error page's retry button. */
    var onRefresh: (DslViewHolder) -> Unit = {}

    override fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem, payloads: List<Any>) {
        super.onItemBind(itemHolder, itemPosition, adapterItem, payloads)
        _onBindStateLayout(itemHolder, itemState)
    }

    /** Binds the page of [state]; the error page's retry button calls [onRefresh]. */
    open fun _onBindStateLayout(itemHolder: DslViewHolder, state: Int) {
        if (state == ADAPTER_STATUS_ERROR) {
            itemHolder.itemView.findViewWithTag<View>(RETRY_TAG)?.setOnClickListener { onRefresh(itemHolder) }
        }
    }

    override fun itemViewType(): Int = itemStateLayoutMap[itemState] ?: (CODE_VIEW_TYPE - itemState)

    override fun createItemView(parent: ViewGroup, viewType: Int): View {
        if (viewType > 0) return super.createItemView(parent, viewType)
        val context = parent.context
        return LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val state = CODE_VIEW_TYPE - viewType
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                text = when (state) {
                    ADAPTER_STATUS_LOADING -> "加载中..."
                    ADAPTER_STATUS_EMPTY -> "暂无数据"
                    else -> "加载失败"
                }
            })
            if (state == ADAPTER_STATUS_ERROR) {
                addView(Button(context).apply {
                    tag = RETRY_TAG
                    text = "点击重试"
                })
            }
        }
    }
}
