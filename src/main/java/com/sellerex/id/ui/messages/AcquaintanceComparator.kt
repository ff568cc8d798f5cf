package com.sellerex.id.ui.messages

/** Orders rows by descending sort key. */
class AcquaintanceComparator<T> : Comparator<T> {
	/**
	 * Throws ClassCastException unless both values are MessageRow instances.
	 */
	override fun compare(lhs: T, rhs: T) = compareValues((rhs as MessageRow).sortKey(), (lhs as MessageRow).sortKey())
}
