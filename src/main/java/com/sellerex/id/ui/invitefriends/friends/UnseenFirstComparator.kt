/*
 * Sorts unseen rows before seen ones. Rows with the same seen flag compare as 0, so a stable sort
 * keeps their order.
 */
package com.sellerex.id.ui.invitefriends.friends

internal object UnseenFirstComparator : Comparator<FriendRow> {
    override fun compare(c1: FriendRow, c2: FriendRow): Int {
        return when {
            c1.seen && !c2.seen -> 1
            !c1.seen && c2.seen -> -1
            else -> 0
        }
    }
}
