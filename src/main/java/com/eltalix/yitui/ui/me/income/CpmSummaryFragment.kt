/*
 * The CPM variant of SummaryFragment: it sends type 1 in the request path and builds
 * CpmSummaryItem rows.
 */
package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope
import com.eltalix.yitui.dslitem.CpmSummaryItem

/**
 * 收益汇总-CPM: the user's advert earnings per mini-program.
 */
class CpmSummaryFragment : SummaryFragment(1) {

    override fun createItem() = CpmSummaryItem()

    override fun onLoadEnd(scope: AndroidScope, e: Throwable?) {
        val handler = CpmSummaryLoadErrorHandler(this)
        // A failure goes straight to the handler. A success wraps the same handler in
        // CpmSummaryRefreshStopper and calls that with no arguments.
        if (e != null) handler(scope, e) else CpmSummaryRefreshStopper(handler)()
    }
}
