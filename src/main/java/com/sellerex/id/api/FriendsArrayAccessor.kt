/*
 * Returns the "friends" array of a JSON object; getJSONArray throws if the key is missing or not
 * an array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object FriendsArrayAccessor : (JSONObject) -> JSONArray {
    override fun invoke(it: JSONObject): JSONArray {
        return it.getJSONArray("friends")
    }

}
