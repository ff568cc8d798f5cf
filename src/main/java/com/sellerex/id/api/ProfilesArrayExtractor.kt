/*
 * Returns the "profiles" array of a JSON reply; getJSONArray throws if the key is missing or holds
 * another type.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

internal object ProfilesArrayExtractor : (JSONObject) -> JSONArray {
    override fun invoke(it: JSONObject): JSONArray {
        return it.getJSONArray("profiles")
    }

}
