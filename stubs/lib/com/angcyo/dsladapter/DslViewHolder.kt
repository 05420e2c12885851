/*
 * Stand-in for DslAdapter's DslViewHolder (com.angcyo.dsladapter): only the members the app calls.
 */
package com.angcyo.dsladapter

import android.os.SystemClock
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an item view and looks its child views up by id (each found view is cached).
 */
open class DslViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    /** The item last bound to this holder. */
    internal var boundItem: DslAdapterItem? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : View> v(id: Int): T? {
        var view = views[id]
        if (view == null) {
            view = itemView.findViewById(id)
            if (view != null) views.put(id, view)
        }
        return view as T?
    }

    fun tv(id: Int): TextView? = v(id)

    fun img(id: Int): ImageView? = v(id)

    fun view(id: Int): View? = v(id)

    /** Sets a click on the view [id] that ignores a second click within [THROTTLE_TIME] ms. */
    fun throttleClick(id: Int, action: (View) -> Unit) {
        view(id)?.setOnClickListener(object : View.OnClickListener {
            private var lastTime: Long? = null

            override fun onClick(v: View) {
                val now = SystemClock.uptimeMillis()
                val last = lastTime
                if (last != null && now - last < THROTTLE_TIME) return
                lastTime = now
                action(v)
            }
        })
    }

    /** Runs [action] on the item view's thread after [delay] ms. */
    fun postDelay(delay: Long, action: () -> Unit) {
        itemView.postDelayed({ action() }, delay)
    }

    companion object {
        const val THROTTLE_TIME = 300L
    }
}
