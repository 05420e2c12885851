/*
 * Reacts to a failed load by scheduling a delayed task that ends the fragment's pull-to-refresh
 * state.
 */
package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope

internal class CpmSummaryLoadErrorHandler(
    val fragment: CpmSummaryFragment
) : (AndroidScope, Throwable) -> Unit {
    override fun invoke(scope: AndroidScope, e: Throwable) {
        // Stop the refresh indicator shortly after loading finishes
        with(fragment) {
            // Scope and error go unused; only the refresh state is reset.
            mDslViewHolder.postDelay(500, CpmSummaryRefreshStopper(this@CpmSummaryLoadErrorHandler))
        }
    }
}
