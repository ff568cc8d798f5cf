/*
 * Removes the current entry from the iterator it wraps.
 */
package com.sellerex.id.util.donation

internal class RemoveGlobalIteratorAction(val iterator: MutableIterator<*>) : () -> Unit {
    override fun invoke() {
        this.iterator.remove()
    }
}
