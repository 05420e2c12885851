package com.eltalix.yitui.ui.home

internal class StopRefreshAction(private val handler: HomeLoadDataFinally) : () -> Unit {
    override fun invoke() {
        // Clears the refresh state scheduled by HomeLoadDataFinally after a load.
        handler.fragment.mRefreshLayout.isRefreshing = false
    }
}
