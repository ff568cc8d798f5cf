/*
 * Map helpers: plusOptional adds a nullable map's entries, which win on duplicate keys, and
 * pairsToMap drops pairs whose value is null.
 */
package com.sellerex.id.util

internal fun <K, V> Map<K, V>.plusOptional(map: Map<K, V>?): Map<K, V> = if (map != null) this + map else this

internal fun <K, V : Any> pairsToMap(vararg pairs: Pair<K, V?>): Map<K, V> {
    return pairs.mapNotNull { (key, value) ->
        value?.let { key to it }
    }.toMap()
}
