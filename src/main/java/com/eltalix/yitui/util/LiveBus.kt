/*
 * Keeps one shared, process-wide set of keyed LiveData channels, reached through getInstance. Each
 * key maps to one BusLiveData, created on first request and shared by every caller. Each channel
 * counts its writes in mVersion. Observers are wrapped so that they record that count when they
 * register and ignore the value LiveData replays when they attach. A sticky observer receives the
 * stored sticky event in place of that replay.
 */
package com.eltalix.yitui.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.ConcurrentHashMap

class LiveBus private constructor() {
    private val busMap: ConcurrentHashMap<String, BusLiveData<Any>> by lazy { ConcurrentHashMap() }

    private fun <T> bus(
        key: String,
        clazz: Class<T>
    ): BusLiveData<Any> {
        // The first get avoids the insert. If another thread inserts first, putIfAbsent returns
        // that thread's channel, so every caller still shares one instance per key.
        var mBusLive = busMap.get(key)
        if (mBusLive == null) {
            mBusLive = BusLiveData()
            val previous = busMap.putIfAbsent(key, mBusLive)
            if (previous != null) {
                mBusLive = previous
            }
        }
        return mBusLive
    }

    fun <T>with(key: String, clazz: Class<T>): BusLiveData<T> {
        // The cast is unchecked, so the same key must be used with one value type throughout.
        return bus(key, clazz) as BusLiveData<T>
    }

    fun with(key: String): BusLiveData<Any> {
        return bus(key, Any::class.java)
    }

    class BusLiveData<T> : MutableLiveData<T> {
        var mStickyEvent: T? = null
        /**
         * Starts at -1 and is raised before each value, so the first value has version 0.
         */
        var mVersion: Int = START_VERSION

        constructor() : super()

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // A plain observe registers a non-sticky wrapper.
            observe(owner, observer as Observer<T>, false)
        }

        fun observe(owner: LifecycleOwner, observer: Observer<T>, sticky: Boolean) {
            super.observe(owner, ObserverWrapper<T>(observer, this, sticky))
        }

        override fun setValue(value: T) {
            // The count is raised before dispatch so the wrapper sees the new version when
            // onChanged runs.
            mVersion++
            super.setValue(value)
        }

        override fun postValue(value: T?) {
            // The count rises at once on the calling thread, even though delivery happens later on
            // the main thread.
            mVersion++
            super.postValue(value)
        }

        fun setValueSticky(value: T) {
            // The event is stored before dispatch and stays until removeSticky clears it.
            mStickyEvent = value
            setValue(value)
        }

        fun postValueSticky(value: T?) {
            mStickyEvent = value
            postValue(value)
        }

        fun removeSticky() {
            mStickyEvent = null
        }
    }

    /**
     * Delivers only values set after registration; a sticky observer also receives the stored sticky event.
     */
    private class ObserverWrapper<T> : Observer<T> {
        val observer: Observer<T>
        val liveData: BusLiveData<T>
        val sticky: Boolean
        private var mLastVersion: Int

        constructor(
            observer: Observer<T>,
            liveData: BusLiveData<T>,
            sticky: Boolean
        ) {
            this.observer = observer
            this.liveData = liveData
            this.sticky = sticky
            mLastVersion = liveData.mVersion
        }

        override fun onChanged(t: T) {
            // For example, a wrapper registered at version 2 skips the attach replay. A later
            // setValue raises the version to 3, which is greater than 2, so the value is delivered
            // and 3 is recorded.
            if (mLastVersion >= liveData.mVersion) {
                if (sticky && liveData.mStickyEvent != null) {
                    observer.onChanged(liveData.mStickyEvent as T)
                }
            } else {
                mLastVersion = liveData.mVersion
                observer.onChanged(t)
            }
        }
    }

    companion object {
        private const val START_VERSION = -1

        @Volatile
        private var instance: LiveBus? = null
        @JvmStatic
        fun getInstance(): LiveBus {
            // The volatile field is read once into a local. The lock is taken only while no
            // instance exists.
            var bus = instance
            if (bus == null) {
                synchronized(this) {
                    bus = instance
                    if (bus == null) {
                        bus = LiveBus()
                        instance = bus
                    }
                }
            }
            return bus!!
        }
    }


}
