/*
 * A friend entry in the donate list, drawn with the friend list layout. Two rows are the same item
 * when their scids match. Content compares name, avatar and game nickname but not relationship, so
 * a change only to relationship counts as the same content.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Row

data class FriendRow(val scid: String, val name: String?, val avatarImage: String?, val relationship: IdRelationshipStatus?, val gameNickname: String?) : Row {
    override val viewType: Int = R.layout.fragment_donate_list_friend

    override fun isSameItem(other: Row): Boolean {
        return other is FriendRow && other.scid == scid
    }

    override fun isSameContent(other: Row): Boolean {
        return other is FriendRow && other.name == name && other.avatarImage == avatarImage && other.gameNickname == gameNickname
    }
}
