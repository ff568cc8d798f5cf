package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.Row

/**
 * The header above the pending section of the friends list (sent invites and in-game requests).
 */
internal object PendingHeaderItem : Row {
    override val viewType: Int = R.layout.fragment_profile_list_item_pending_header

    override fun isSameItem(other: Row): Boolean = other === this

    override fun isSameContent(other: Row): Boolean = other === this
}
