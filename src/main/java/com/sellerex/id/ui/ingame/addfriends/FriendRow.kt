/*
 * Wraps one received friend request for the request list, exposing the friend's id, name, avatar
 * and request time for binding and letting the list compare rows by id and by content.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Row
import java.util.Date

data class FriendRow(
        val friend: IdFriendInfo,
        val relationship: IdRelationshipStatus.Acquaintance
) : Row {

    val friendId: String
        get() = friend.scid

    val friendName: String?
        get() = friend.name

    val avatarUrl: String?
        get() = friend.avatarImage

    val requestDate: Date
        get() = relationship.timestamp

    override val viewType: Int = R.layout.fragment_ingame_friend_requests_item_friend_request

    /**
     * Any other row type gives a null id here, so the result is false.
     */
    override fun isSameItem(other: Row): Boolean = this.friendId == (other as? FriendRow)?.friendId

    /**
     * The id is left out because isSameItem already matched it; a changed name, avatar or request
     * time counts as new content.
     */
    override fun isSameContent(other: Row): Boolean {
        return if (other is FriendRow) {
            friendName == other.friendName &&
                    avatarUrl == other.avatarUrl &&
                    requestDate == other.requestDate
        } else {
            false
        }
    }
}
