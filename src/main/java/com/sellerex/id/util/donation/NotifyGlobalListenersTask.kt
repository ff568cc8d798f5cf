/*
 * Invokes every live pending listener with the owner's current value and drops entries whose
 * listener has been collected.
 */
package com.sellerex.id.util.donation

internal class NotifyGlobalListenersTask<T>(val owner: ObservableValue<T>) : () -> Unit {
    override fun invoke() {
        synchronized(this.owner.pendingListeners) {
            val it = this.owner.pendingListeners.entries.iterator()
            while (it.hasNext()) {
                // Reads the value when the task runs, which may be newer than the value at the
                // time of the dispatch that scheduled it.
                val listener = it.next().key.get()
                if (listener != null) {
                    listener.invoke(this.owner.value)
                } else {
                    // The entry is removed through the live iterator, so removing it during
                    // iteration is allowed.
                    val invoke = RemoveGlobalIteratorAction(it)
                    invoke.invoke()
                }
            }
        }
    }
}
