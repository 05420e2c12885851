/*
 * When run, clears the refreshing flag on the fragment held by its error handler.
 */
package com.eltalix.yitui.ui.me.income

internal class CpmSummaryRefreshStopper(
    private val handler: CpmSummaryLoadErrorHandler
) : () -> Unit {
    override fun invoke() {
        with(handler.fragment) {
            mRefreshLayout.isRefreshing = false
        }
    }
}
