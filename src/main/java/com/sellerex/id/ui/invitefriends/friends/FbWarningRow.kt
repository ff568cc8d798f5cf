/*
 * Singleton row for the Facebook warning. Because only one instance exists, identity equality
 * serves for both the item check and the content check.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object FbWarningRow : Row {

    override val viewType: Int = R.layout.fragment_ingame_friends_list_item_fb_warning

    override fun isSameItem(other: Row) = other == this
    override fun isSameContent(other: Row) = other == this
}
