/*
 * Holds two sets of string identifiers read from a JSON object, where either array may be absent
 * and yields an empty set.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class ClientState(
    val seenInGameFriends: Set<String> = setOf(),
    val seenNewGames: Set<String> = setOf()
) {

    companion object {
        private fun parseStrings(array: JSONArray?): Set<String> {
            return array?.let {
                buildList {
                    for (i in 0 until it.length()) {
                        // Entries that are not strings, JSON null included, are skipped instead of
                        // failing the parse; duplicates collapse in toSet.
                        val entry = it.opt(i) as? String ?: continue
                        add(entry)
                    }
                }.toSet()
            } ?: setOf()
        }
    }

    constructor(data: JSONObject) : this(
        parseStrings(data.optJSONArray("seenInGameFriends")),
        parseStrings(data.optJSONArray("seenNewGames"))
    )

}
