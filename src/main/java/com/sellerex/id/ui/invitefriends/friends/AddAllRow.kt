/*
 * List row for the add-all entry. Any two such rows are the same item, but they have the same
 * content only when both the count and the flag match.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal data class AddAllRow(
        val friendsCount: Int,
        val friendsDidExist: Boolean
) : Row {

    override val viewType: Int = R.layout.fragment_ingame_friends_list_item_invite_all

    override fun isSameItem(other: Row) = other is AddAllRow
    override fun isSameContent(other: Row) = other is AddAllRow && this == other
}
