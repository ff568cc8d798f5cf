/*
 * Compares GameRow names with the given comparator, passing "" for any null name.
 */
package com.sellerex.id.ui.game

class NullSafeNameComparator<T>(private val delegate: Comparator<String>) : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return delegate.compare((first as GameRow).name ?: "", (second as GameRow).name ?: "")
    }
}
