/*
 * Orders friend rows by username through StringUtils.compareNullable, which accepts null
 * usernames.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.StringUtils
import java.util.Comparator

internal object ProfileNameComparator : Comparator<FriendRow> {

    override fun compare(first: FriendRow, second: FriendRow): Int {
        return StringUtils.compareNullable(first.username, second.username)
    }
}
