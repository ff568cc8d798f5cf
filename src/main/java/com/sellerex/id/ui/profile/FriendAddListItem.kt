/*
 * A single row with no data whose view type is the friend-add layout; it matches only itself, and
 * its content always counts as unchanged.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

object FriendAddListItem : Row {
    private val layoutId = R.layout.fragment_profile_list_item_friend_add

    override val viewType get() = layoutId

    override fun isSameItem(other: Row): Boolean {
        return other == this
    }

    override fun isSameContent(other: Row): Boolean {
        return true
    }
}
