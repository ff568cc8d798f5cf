/*
 * Orders friend rows by name, passing the nullable names to StringUtils.compareNullable.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.util.StringUtils
import java.util.Comparator

internal object FriendNameComparator : Comparator<FriendRow> {

    override fun compare(o1: FriendRow, o2: FriendRow): Int {
        return StringUtils.compareNullable(o1.name, o2.name)
    }
}
