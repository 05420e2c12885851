/*
 * Error callback for a scope and throwable that only prints the stack trace, ignoring the scope.
 */
package com.eltalix.yitui.ui.me

import com.drake.net.scope.AndroidScope

internal object AliPayErrorLogger : (AndroidScope, Throwable) -> Unit {

    override fun invoke(scope: AndroidScope, e: Throwable) {
        e.printStackTrace()
    }
}
