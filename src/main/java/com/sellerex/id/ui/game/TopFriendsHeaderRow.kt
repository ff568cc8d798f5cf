/*
 * Singleton header row for the top friends section; both checks use equals, so it matches only
 * itself.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object TopFriendsHeaderRow : Row {
    override val viewType: Int = R.layout.fragment_game_list_top_friends_header

    override fun isSameItem(other: Row): Boolean =
        this == other

    override fun isSameContent(other: Row): Boolean =
        this == other
}
