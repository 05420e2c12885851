package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope

/**
 * Stops the detail page's refresh indicator 500 ms after a load ends, whether it failed or not.
 */
internal class LoadDataFinally(private val activity: SeeIncomeActivity) : (AndroidScope, Throwable?) -> Unit {
    override fun invoke(scope: AndroidScope, e: Throwable?) {
        activity.mDslViewHolder.postDelay(500) {
            activity.mRefreshLayout.isRefreshing = false
        }
    }
}
