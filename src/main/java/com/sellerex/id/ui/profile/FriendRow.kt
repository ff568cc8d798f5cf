/*
 * Wraps one friend record as a list row, exposing display fields and deriving a playing state used
 * for binding and diffing.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Row

/**
 * Item identity uses scid only. Content compares username, avatarImage and playingState.
 */
data class FriendRow(private val friend: IdFriendInfo) : Row {

    val scid: String get() = friend.scid
    val username: String? get() = friend.name
    val avatarImage: String? get() = friend.avatarImage
    /**
     * Recomputed on every read: only a Friends relationship looks at presence, giving Playing with
     * its system and username, or FriendNoSystemState when presence is null; any other
     * relationship gives NotFriendState even if presence is set.
     */
    val playingState: FriendPlayingState
        get() = when {
            friend.relationship is IdRelationshipStatus.Acquaintance.Friends -> {
                val system = friend.presence
                if (system != null) {
                    FriendPlayingState.Playing(system.system, username = system.username)
                } else {
                    FriendPlayingState.FriendNoSystemState
                }
            }
            else -> FriendPlayingState.NotFriendState
        }

    override val viewType: Int = R.layout.fragment_profile_list_item_friend

    override fun isSameItem(other: Row): Boolean {
        // Rows match when scids are equal, even if other fields differ.
        return other is FriendRow && other.scid == scid
    }

    /**
     * Ignores scid, so two different friends with equal name, avatar and state count as equal
     * content.
     */
    override fun isSameContent(other: Row): Boolean {
        return other is FriendRow
            && username == other.username
            && avatarImage == other.avatarImage
            && playingState == other.playingState
    }

    sealed class FriendPlayingState {
        object FriendNoSystemState : FriendPlayingState()
        object NotFriendState : FriendPlayingState()
        /**
         * Being a data class, Playing compares by system and username, so a change in either makes
         * content differ.
         */
        data class Playing(val system: String, val username: String?) : FriendPlayingState()
    }
}
