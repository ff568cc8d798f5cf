package com.sellerex.id.ui.ingame.addfriends

// Orders friend rows by descending request date.
class FriendRequestComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int {
        // The arguments are swapped so newer dates sort first. Both rows must be FriendRow.
        return compareValues((second as FriendRow).requestDate, (first as FriendRow).requestDate)
    }
}
