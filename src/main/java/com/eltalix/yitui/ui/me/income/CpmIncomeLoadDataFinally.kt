/*
 * Acts as a network scope's completion callback, reaching into the fragment's view holder and
 * refresh layout.
 */
package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope

// Stops the refresh indicator shortly after loading ends
internal class CpmIncomeLoadDataFinally(
    private val fragment: CpmIncomeFragment,
) : (AndroidScope,Throwable?)->Unit {
    override fun invoke(scope: AndroidScope, error: Throwable?) {
        // Runs whether or not an error occurred, and clears isRefreshing after a 500 ms post.
        fragment.mDslViewHolder.postDelay(500) {
            fragment.mRefreshLayout.isRefreshing = false
        }
    }
}
