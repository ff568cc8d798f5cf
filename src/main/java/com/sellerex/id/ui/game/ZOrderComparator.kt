/*
 * Orders Pair values by their second element as an Int, in ascending order; anything else fails
 * the cast.
 */
package com.sellerex.id.ui.game

internal class ZOrderComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int =
        compareValues(
            ((first as Pair<*, *>).second as Number).toInt(),
            ((second as Pair<*, *>).second as Number).toInt()
        )
}
