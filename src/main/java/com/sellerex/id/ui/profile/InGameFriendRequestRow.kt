/*
 * List row for a pending in-game friend request, exposing the friend's name, game and player id.
 * Identity follows the player id, and content follows name and game.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGameFriendInfo
import com.sellerex.id.util.Row

data class InGameFriendRequestRow(
        val friend: IdGameFriendInfo
) : Row {

    val name: String?
        get() = friend.username

    val gameId: String?
        get() = friend.app.game

    val friendId: String?
        get() = friend.playerId

    override val viewType: Int = R.layout.fragment_profile_list_item_pending_ingame_friend_request

    override fun isSameItem(other: Row): Boolean {
        // Two requests whose playerId is null count as the same item.
        return other is InGameFriendRequestRow && other.friendId == friendId
    }

    override fun isSameContent(other: Row): Boolean {
        if (other !is InGameFriendRequestRow) {
            return false
        }

        // Any difference in displayed name or game marks the content as changed so the row is
        // rebound.
        if (other.name != name || other.gameId != gameId) {
            return false
        }

        return true
    }
}
