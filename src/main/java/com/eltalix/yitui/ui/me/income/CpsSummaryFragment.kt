/*
 * The CPS variant of SummaryFragment: it sends type 0, builds IncomeSummaryItem rows and ends
 * every load through CpsSummaryLoadDataFinally.
 */
package com.eltalix.yitui.ui.me.income

import com.drake.net.scope.AndroidScope
import com.eltalix.yitui.dslitem.IncomeSummaryItem

/**
 * 收益汇总-CPS: the user's order earnings per mini-program.
 */
class CpsSummaryFragment : SummaryFragment(0) {

    override fun createItem() = IncomeSummaryItem()

    override fun onLoadEnd(scope: AndroidScope, e: Throwable?) = CpsSummaryLoadDataFinally(this)(scope, e)
}
