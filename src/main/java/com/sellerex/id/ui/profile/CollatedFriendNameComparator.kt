/*
 * Orders list items by their friend's username through the supplied collator, so the order follows
 * that collator's locale rules.
 */
package com.sellerex.id.ui.profile

import java.util.Comparator

class CollatedFriendNameComparator<T>(private val collator: Comparator<in String>) : Comparator<T> {

    override fun compare(t1: T, t2: T): Int {
        // Both arguments must be InGameFriendRequestRow or the cast throws; a null username
        // compares as an empty string.
        return this.collator.compare(
                ((t1 as InGameFriendRequestRow).friend.username ?: ""),
                ((t2 as InGameFriendRequestRow).friend.username ?: "")
        )
    }
}
