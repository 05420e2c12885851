package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope

// Stops the refresh indicator shortly after loading ends
class CpsSummaryLoadDataFinally(private val fragment: CpsSummaryFragment): (AndroidScope, Throwable?) -> Unit {
    /**
     * Runs whether or not loading failed; the throwable is never read.
     */
    override fun invoke(scope: AndroidScope, e: Throwable?) {
        fragment.mDslViewHolder.postDelay(500) {
            fragment.mRefreshLayout.isRefreshing = false
        }
    }

}
