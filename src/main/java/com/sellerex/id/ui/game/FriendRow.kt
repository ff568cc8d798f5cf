/*
 * Immutable friend row for the game list, drawn with the friend layout; identity rests on scid
 * alone, while content equality compares every other shown field.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Row

data class FriendRow(
    val scid: String,
    override val name: String?,
    val avatarImage: String?,
    val relationship: IdRelationshipStatus,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int
): GameRow {
    override val viewType: Int get() = R.layout.fragment_game_list_friend

    /**
     * Rows with matching scid count as the same item even when their name or score differs; such
     * changes are left to isSameContent.
     */
    override fun isSameItem(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    override fun isSameContent(other: Row): Boolean {
        return other is FriendRow &&
                other.name == name &&
                other.avatarImage == avatarImage &&
                other.relationship == relationship &&
                other.gameNickname == gameNickname &&
                other.score == score && other.scoreDigits == scoreDigits
    }
}
