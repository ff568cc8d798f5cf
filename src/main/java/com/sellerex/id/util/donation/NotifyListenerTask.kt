/*
 * Gives one newly added listener the owner's value as it is when this task runs.
 */
package com.sellerex.id.util.donation

internal class NotifyListenerTask<T>(val owner: ObservableValue<T>, val listener: (T?) -> Unit) : () -> Unit {
    override fun invoke() {
        this.listener.invoke(this.owner.value)
    }
}
