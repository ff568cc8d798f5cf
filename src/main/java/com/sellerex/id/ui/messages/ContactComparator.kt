package com.sellerex.id.ui.messages

/** Orders rows by descending sort key. */
class ContactComparator<T> : Comparator<T> {
	/**
	 * Throws ClassCastException unless both values are FriendRow instances.
	 */
	override fun compare(lhs: T, rhs: T) = compareValues((rhs as FriendRow).sortKey(), (lhs as FriendRow).sortKey())
}
