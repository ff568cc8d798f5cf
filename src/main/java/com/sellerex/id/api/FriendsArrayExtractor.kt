/*
 * Extracts the "friends" JSON array from a reply object, throwing through getJSONArray when it is
 * absent or has another type.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object FriendsArrayExtractor : (JSONObject) -> JSONArray {
    override fun invoke(it: JSONObject): JSONArray {
        return it.getJSONArray("friends")
    }

}
