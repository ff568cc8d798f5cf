package com.sellerex.id.ui.profile

import java.util.Comparator

internal object PendingFirstComparator : Comparator<FriendRow> {

    /**
     * Rows in PlayingSystemState come first. All other pairs are equal, so a stable sort keeps
     * their earlier order.
     */
    override fun compare(first: FriendRow, second: FriendRow): Int {
        val firstPending = first.playingState is FriendRow.FriendPlayingState.Playing
        val secondPending = second.playingState is FriendRow.FriendPlayingState.Playing
        return if (firstPending && !secondPending) {
            -1
        } else {
            if (!firstPending && secondPending) {
                return 1
            }

            0
        }
    }
}
