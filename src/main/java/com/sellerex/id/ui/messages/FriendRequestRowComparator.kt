package com.sellerex.id.ui.messages

/** Orders rows by descending sort key. */
class FriendRequestRowComparator<T> : Comparator<T> {
	/**
	 * Throws ClassCastException unless both values are FriendRequestRow instances.
	 */
	override fun compare(lhs: T, rhs: T) = compareValues((rhs as FriendRequestRow).sortKey(), (lhs as FriendRequestRow).sortKey())
}
