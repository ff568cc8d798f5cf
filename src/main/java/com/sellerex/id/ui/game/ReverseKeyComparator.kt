/*
 * Sorts GameRow items by score, highest first, because the arguments are swapped.
 */
package com.sellerex.id.ui.game

class ReverseKeyComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int = compareValues(
        (second as GameRow).score, (first as GameRow).score
    )
}
