package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Row
import java.util.Date

/**
 * A received friend request on the messages page. Not to be confused with util.MessageRow, the
 * plain text row.
 */
internal data class FriendRequestRow(
    val friend: IdFriendInfo,
    val acquaintance: IdRelationshipStatus.Acquaintance
) : Row {
    val scid: String
        get() = friend.scid
    val name: String?
        get() = friend.name
    val avatarImage: String?
        get() = friend.avatarImage
    val relationshipStatus: IdRelationshipStatus
        get() = friend.relationship

    /** When the request was sent. */
    val status: Date
        get() = acquaintance.timestamp

    override val viewType: Int
        get() = R.layout.fragment_messages_list_item_message

    fun sortKey(): Date = status

    override fun isSameItem(other: Row) = other is FriendRequestRow && other.scid == scid

    override fun isSameContent(other: Row) = other is FriendRequestRow &&
            other.name == name && other.avatarImage == avatarImage && other.status == status
}
