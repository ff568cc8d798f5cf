/*
 * Orders GameRow items by their possibly null names using StringUtils.compareNullable.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.StringUtils

internal object NameComparator : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        return StringUtils.compareNullable((first as GameRow).name, (second as GameRow).name)
    }
}
