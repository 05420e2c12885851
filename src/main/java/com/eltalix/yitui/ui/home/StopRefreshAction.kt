package com.eltalix.yitui.ui.home

internal class StopRefreshAction(private val handler: RefreshOnError) : Function0<Unit> {
    override fun invoke() {
        // Clears the refresh state scheduled by RefreshOnError after a failed load.
        handler.fragment.mRefreshLayout.isRefreshing = false;
    }
}
