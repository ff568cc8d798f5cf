/*
 * Builds the friends list as an optional Facebook warning row, then the add-all row, then the
 * friends with one shared divider between each pair.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.RemoteConfigKey
import com.sellerex.id.util.Row

private val DIVIDER = DividerRow()

internal fun buildRows(list: List<FriendRow>, hasSuccessfulAddAllRequest: Boolean): List<Row> {
    val friendsWithoutDivider = listOfNotNull(
            if (list.any { it.isFacebookFriend } && SupercellId.remoteConfiguration.getBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) {
                FbWarningRow
            } else null,
            AddAllRow(list.size, hasSuccessfulAddAllRequest)
    )

    // For friends A, B, C this gives A, DIVIDER, B, DIVIDER, C. An empty list gives only the
    // header rows, and the add-all row is always among them.
    val friendsWithDividers = list.withIndex().fold(mutableListOf<Row>()) { acc, (index, row) ->
        acc.addAll(if (index == 0) listOf(row) else listOf(DIVIDER, row))
        acc
    }

    return friendsWithoutDivider + friendsWithDividers
}
