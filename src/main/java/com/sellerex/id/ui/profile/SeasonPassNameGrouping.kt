/*
 * Groups strings by themselves so eachCount() tallies each application name.
 */
package com.sellerex.id.ui.profile

internal class SeasonPassNameGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun keyOf(element: String): String = element

    override fun sourceIterator(): Iterator<String> = source.iterator()
}
