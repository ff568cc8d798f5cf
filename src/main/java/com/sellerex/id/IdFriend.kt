/*
 * Parses friend records from org.json data. fromJsonArray walks the array and hands each object
 * entry to fromJson, keeping only the entries that parse into an IdFriend.
 */
package com.sellerex.id

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Container for a friend.
 *
 * @property supercellId account ID of the friend
 * @property name name of the friend
 * @property avatarImage avatar image of the friend
 */
data class IdFriend(
    val supercellId: String,
    val name: String,
    val avatarImage: String
) {
    companion object {
        fun fromJsonArray(data: JSONArray): List<IdFriend> {
            val friends = mutableListOf<IdFriend>()
            // optJSONObject gives null for entries that are not objects, so those are skipped; an
            // empty array yields an empty list.
            for (i in 0 until data.length()) {
                val friend = data.optJSONObject(i)?.let { fromJson(it) }
                if (friend != null) {
                    friends.add(friend)
                }
            }
            return friends
        }

        fun fromJson(jsonObject: JSONObject): IdFriend? {
            var friend: IdFriend? = null
            // getString throws JSONException when "scid" is absent, so the friend stays null and
            // is dropped by fromJsonArray.
            try {
                val supercellId = jsonObject.getString("scid")
                // A missing or non-string name or avatarImage becomes an empty string instead of
                // failing the record.
                val name = jsonObject.opt("name") as? String ?: ""
                val avatarImage = jsonObject.opt("avatarImage") as? String ?: ""
                friend = IdFriend(
                    supercellId = supercellId,
                    name = name,
                    avatarImage = avatarImage,
                )
            } catch (e: JSONException) {
                e.localizedMessage
            }
            return friend
        }
    }
}
