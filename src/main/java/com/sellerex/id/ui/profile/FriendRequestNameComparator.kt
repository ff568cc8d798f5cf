/*
 * Orders in-game friend requests by the friend's username through StringUtils.compareNullable,
 * which accepts null usernames, without a collator.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.StringUtils
import java.util.Comparator

internal object FriendRequestNameComparator : Comparator<InGameFriendRequestRow> {

    override fun compare(first: InGameFriendRequestRow, second: InGameFriendRequestRow): Int {
        return StringUtils.compareNullable(first.friend.username, second.friend.username)
    }
}
