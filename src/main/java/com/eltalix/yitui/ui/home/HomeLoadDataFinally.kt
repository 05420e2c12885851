/*
 * Ends a home load by scheduling StopRefreshAction 500 ms later, whether or not an error occurred.
 */
package com.eltalix.yitui.ui.home

import com.drake.net.scope.AndroidScope

internal class HomeLoadDataFinally(internal val fragment: HomeFragment) : (AndroidScope, Throwable?) -> Unit {
    override fun invoke(scope: AndroidScope, e: Throwable?) {
        fragment.mDslViewHolder.postDelay(500L, StopRefreshAction(this))
    }
}
