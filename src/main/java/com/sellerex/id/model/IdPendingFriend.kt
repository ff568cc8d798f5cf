/*
 * Parses pending friend entries from org.json data. The constructor reads one object, and
 * fromJsonArray walks an array and builds one entry for each element that is an object.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

data class IdPendingFriend private constructor(val scid: String, val name: String?, val avatarImage: String?) {

    /**
     * "scid" is required, and getString throws JSONException when it is absent. Name and
     * avatarImage become null when they are missing or are not strings.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String
    )

    companion object {

        fun fromJsonArray(data: JSONArray): List<IdPendingFriend> {
            val friends: MutableList<IdPendingFriend> = mutableListOf()

            for (index in 0 until data.length()) {
                // Elements that are not objects come back null and are skipped. An object missing
                // "scid" still throws out of the whole call.
                val friendJson = data.optJSONObject(index)
                val friend = if (friendJson != null) IdPendingFriend(friendJson) else null
                if (friend != null) {
                    friends.add(friend)
                }
            }

            return friends
        }

    }

}
