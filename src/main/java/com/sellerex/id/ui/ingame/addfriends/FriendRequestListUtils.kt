/*
 * Puts one shared divider row between each pair of friend rows, with none before the first or
 * after the last; an empty list gives an empty result.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Row

internal object FriendRequestListUtils {

    private val divider = DividerRow()

    fun flatten(list: List<FriendRow>): List<Row> {
        val flattenedList = mutableListOf<Row>()

        // For rows A, B, C the result is A, divider, B, divider, C, which is five rows.
        list.forEachIndexed { index, item ->
            if (index == 0) {
                flattenedList.add(item)
            } else {
                with(flattenedList) {
                    add(divider)
                    add(item)
                }
            }
        }

        return flattenedList
    }
}
