/*
 * Orders FriendRow items by username through the supplied collator, treating a null username as an
 * empty string.
 */
package com.sellerex.id.ui.profile

import java.util.Comparator

class CollatedProfileNameComparator<T>(private val collator: Comparator<in String>) : Comparator<T> {

    override fun compare(t1: T, t2: T): Int {
        // Any argument that is not a FriendRow makes the cast throw.
        return this.collator.compare(
                ((t1 as FriendRow).username ?: ""),
                ((t2 as FriendRow).username ?: "")
        )
    }
}
