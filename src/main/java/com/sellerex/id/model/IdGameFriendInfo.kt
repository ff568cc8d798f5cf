/*
 * Turns server JSON into friend records, each with a player id, an app split into two parts, an
 * optional name and a relationship. The JSONObject constructor reads one entry and throws when a
 * required key is missing. parseList walks an array, passes each usable object to that constructor
 * and drops any entry that fails, so one bad entry never stops the rest of the list.
 */
package com.sellerex.id.model

import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdGameFriendInfo private constructor(
    val playerId: String,
    val app: IdApp,
    val username: String?,
    val relationship: IdRelationshipStatus
) {

    @Throws(JSONException::class)
    constructor(jsonObject: JSONObject) : this(
        jsonObject.getString("appAccount"),
        jsonObject.getString("app").let { appString ->
            val split = appString.split("-", limit = 2)
            // An app without its environment part fails the entry as bad JSON.
            IdApp(split[0], split.getOrNull(1) ?: throw JSONException("Invalid JSON"))
        },
        jsonObject.opt("name") as? String,
        jsonObject.optJSONObject("relationship")?.let {
            IdRelationshipStatus.fromJson(it)
        } ?: IdRelationshipStatus.Strangers
    )

    companion object {
        fun parseList(data: JSONArray): List<IdGameFriendInfo> {
            val friends = ArrayList<IdGameFriendInfo>()

            for (i in 0 until data.length()) {
                var parsedFriend: IdGameFriendInfo? = null
                try {
                    // An item that is not an object gives null here, so the check below skips it.
                    val jsonObject = data.optJSONObject(i)

                    // we need at least playerId
                    if (jsonObject?.has("appAccount") == true) {
                        parsedFriend = IdGameFriendInfo(jsonObject)
                    }
                } catch (e: JSONException) {
                    e.localizedMessage
                    // do not throw, ignore bad JSONObjects instead
                } catch (e: ParseException) {
                    e.localizedMessage
                    // do not throw, ignore bad JSONObjects instead
                }

                if (parsedFriend != null) {
                    friends.add(parsedFriend)
                }
            }

            return friends
        }
    }
}
