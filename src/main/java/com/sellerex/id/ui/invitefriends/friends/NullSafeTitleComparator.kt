package com.sellerex.id.ui.invitefriends.friends

/**
 * Compares rows by display name with the given comparator, treating a missing name as empty.
 */
class NullSafeTitleComparator<T>(private val delegate: Comparator<in String>) : Comparator<T> {

    /**
     * Both arguments must be FriendRow, or the cast throws ClassCastException.
     */
    override fun compare(lhs: T, rhs: T): Int {
        val name = (lhs as FriendRow).displayName  ?: ""
        return delegate.compare(name, (rhs as FriendRow).displayName ?: "")
    }
}
