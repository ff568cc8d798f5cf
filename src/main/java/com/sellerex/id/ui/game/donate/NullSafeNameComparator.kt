/*
 * Compares items by FriendRow name using the given string comparator, with a null name compared as
 * an empty string. Every item must be a FriendRow, or the cast throws.
 */
package com.sellerex.id.ui.game.donate

import java.util.Comparator

class NullSafeNameComparator<T>(private val delegate: Comparator<String>): Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val name1: String = (o1 as FriendRow).name ?: ""
        val name2: String = (o2 as FriendRow).name ?: ""
        return delegate.compare(name1, name2)
    }
}
