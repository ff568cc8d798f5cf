/*
 * Holds a value changed only through dispatch, which applies a reducer and then notifies
 * observers. The listeners map is invoked synchronously inside dispatch. Listeners added with
 * addListener go into pendingListeners and are notified through tasks handed to MainThreadRunner.
 * Both maps hold listeners weakly and drop entries whose referent has been collected.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.util.MainThreadRunner
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

abstract class ObservableValue<T> {
    var value: T? = null
    /**
     * Notified synchronously during dispatch, while its lock is held.
     */
    val listeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    /**
     * Filled by addListener, and each entry's Int is 0.
     */
    internal val pendingListeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    private val typeName = this.toString()

    /**
     * The caller must keep its own strong reference to the listener, because only a WeakReference
     * is stored.
     */
    fun addListener(listener: (T?) -> Unit) {
        MainThreadRunner.run(NotifyListenerTask(this, listener))
        synchronized(this.pendingListeners) {
            this.pendingListeners.put(WeakReference(listener), 0)
        }
    }

    fun removeListener(listener: (T?) -> Unit) {
        synchronized(this.listeners) {
            val cit = this.listeners.entries.iterator()
            while (cit.hasNext()) {
                // Removes the first entry whose referent equals listener. Entries that have been
                // cleared never match.
                if (cit.next().key.get() == listener) {
                    cit.remove()
                    break
                }
            }
        }
        synchronized(this.pendingListeners) {
            val it = this.pendingListeners.entries.iterator()
            while (it.hasNext()) {
                if (it.next().key.get() == listener) {
                    it.remove()
                    break
                }
            }
        }
    }

    fun dispatch(action: (T?) -> T?) {
        // The whole read, reduce and notify runs under this lock, so concurrent dispatches are
        // applied one after another.
        synchronized(this.listeners) {
            val oldValue = this.value
            this.value = action.invoke(this.value)
            // Runs before any listener sees the new value, even when the reducer returned an equal
            // value.
            this.onValueChanged(oldValue, this.value)
            val cit = this.listeners.entries.iterator()
            while (cit.hasNext()) {
                val listener = cit.next().key.get()
                if (listener != null) {
                    listener.invoke(this.value)
                } else {
                    RemoveIteratorAction(cit).invoke()
                }
            }
        }
        // Scheduled after the lock is released.
        MainThreadRunner.run(NotifyGlobalListenersTask(this))
    }

    // Called on every dispatch with the previous and the new value.
    protected open fun onValueChanged(oldValue: T?, newValue: T?) {
    }
}
