package com.sellerex.id.ui.profile

import java.util.Comparator

internal object PlayingFirstComparator : Comparator<FriendRow> {

    /**
     * Rows of playing friends come first. All other pairs are equal, so a stable sort keeps
     * their earlier order.
     */
    override fun compare(first: FriendRow, second: FriendRow): Int {
        val firstPlaying = first.playingState is FriendRow.FriendPlayingState.Playing
        val secondPlaying = second.playingState is FriendRow.FriendPlayingState.Playing
        return if (firstPlaying && !secondPlaying) {
            -1
        } else {
            if (!firstPlaying && secondPlaying) {
                return 1
            }

            0
        }
    }
}
