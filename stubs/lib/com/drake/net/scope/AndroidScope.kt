// Stand-in for the Net library (com.drake.net.scope): the coroutine scope the app's requests run in.
package com.drake.net.scope

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.drake.net.NetConfig
import com.drake.net.error.ResponseException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs a block on the main thread; cancelled when [lifecycleOwner] is destroyed. After the block, [catch]
 * gets its failure (not a cancellation), or without a catch a ResponseException's msg is shown as a toast;
 * then [finally] always runs.
 */
class AndroidScope(lifecycleOwner: LifecycleOwner? = null) : CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private var onCatch: (AndroidScope.(Throwable) -> Unit)? = null
    private var onFinally: (AndroidScope.(Throwable?) -> Unit)? = null

    init {
        lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) cancel()
        })
    }

    internal fun execute(block: suspend CoroutineScope.() -> Unit): AndroidScope {
        launch {
            var error: Throwable? = null
            try {
                // coroutineScope rethrows a failed child (an async request) here instead of failing this job
                coroutineScope(block)
            } catch (e: Throwable) {
                error = e
                if (e !is CancellationException) onCatch?.invoke(this@AndroidScope, e)
                    ?: (e as? ResponseException)?.let { Toast.makeText(NetConfig.app, it.msg, Toast.LENGTH_SHORT).show() }
            } finally {
                onFinally?.invoke(this@AndroidScope, error)
            }
        }
        return this
    }

    fun catch(block: AndroidScope.(e: Throwable) -> Unit): AndroidScope = apply { onCatch = block }

    fun finally(block: AndroidScope.(e: Throwable?) -> Unit): AndroidScope = apply { onFinally = block }
}
