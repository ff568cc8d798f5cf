/*
 * Groups strings by themselves, so eachCount() yields how many times each string occurs.
 */
package com.sellerex.id.ui.profile

internal class FriendNameGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun keyOf(element: String): String = element

    override fun sourceIterator(): Iterator<String> = source.iterator()
}
