// Stand-in for the Net library (com.drake.net.utils): the scopes the app starts its requests in.
package com.drake.net.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.drake.net.NetConfig
import com.drake.net.scope.AndroidScope
import kotlinx.coroutines.CoroutineScope

/** Runs [block] on the main thread until it ends or this activity is destroyed. */
fun FragmentActivity.scopeNetLife(block: suspend CoroutineScope.() -> Unit): AndroidScope =
    AndroidScope(this).execute(block)

/** Runs [block] on the main thread until it ends or this fragment is destroyed. */
fun Fragment.scopeNetLife(block: suspend CoroutineScope.() -> Unit): AndroidScope =
    AndroidScope(this).execute(block)

/** Like [scopeNetLife], showing the dialog of NetConfig's onDialog while [block] runs. */
fun FragmentActivity.scopeDialog(block: suspend CoroutineScope.() -> Unit): AndroidScope {
    val scope = AndroidScope(this)
    return scope.execute {
        val dialog = NetConfig.onDialog?.invoke(scope, this@scopeDialog)?.apply { show() }
        try {
            block()
        } finally {
            dialog?.dismiss()
        }
    }
}

/** Runs [block] on the main thread, bound to no lifecycle. */
fun scopeNet(block: suspend CoroutineScope.() -> Unit): AndroidScope = AndroidScope().execute(block)
