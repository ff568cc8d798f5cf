package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.util.StringUtils

internal object NameComparator : Comparator<FriendRow> {
    /**
     * Comparison of nullable names is left to StringUtils.compareNullable.
     */
    override fun compare(c1: FriendRow, c2: FriendRow): Int
            = StringUtils.compareNullable(c1.displayName, c2.displayName)
}
