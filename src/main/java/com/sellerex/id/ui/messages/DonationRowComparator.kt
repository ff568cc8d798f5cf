package com.sellerex.id.ui.messages

/** Orders rows by descending sort key. */
class DonationRowComparator<T> : Comparator<T> {
	/**
	 * Throws ClassCastException unless both values are DonationRow instances.
	 */
	override fun compare(lhs: T, rhs: T) = compareValues((rhs as DonationRow).sortKey(), (lhs as DonationRow).sortKey())
}
