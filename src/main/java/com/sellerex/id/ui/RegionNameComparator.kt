/*
 * Comparator that orders elements by their region name through a delegate string comparator, such
 * as a locale collator; each element is cast to Region, so any other type throws
 * ClassCastException.
 */
package com.sellerex.id.ui

import com.sellerex.id.util.Region

class RegionNameComparator<T>(val delegate: Comparator<in String>) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val regionA = a as Region
        val nameA: String = regionA.name
        val regionB = b as Region
        val nameB: String = regionB.name
        return delegate.compare(nameA, nameB)
    }
}
