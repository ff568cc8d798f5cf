/*
 * Builds public profile snapshots from JSON, one object at a time through the secondary
 * constructor or from a whole array through parseList. Only "scid" is required; the other fields
 * fall back to null, Strangers or false when absent. parseList keeps the array order of the
 * entries that parse and silently drops the rest.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdPublicProfilePartial private constructor(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val relationship: IdRelationshipStatus,
    val blockIncomingFriendRequests: Boolean
) {

    /**
     * The "opt … as? String" casts give null both when a key is missing and when it holds another
     * type, so a numeric "name" becomes null instead of failing.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String,
        data.optJSONObject("relationship")?.let {
            // fromJson runs only when "relationship" is a JSON object; a missing or non-object
            // value yields Strangers.
            IdRelationshipStatus.fromJson(it)
        } ?: IdRelationshipStatus.Strangers,
        data.opt("blockIncomingFriendRequests") as? Boolean ?: false
    )

    companion object {
        fun parseList(
            data: JSONArray
        ): List<IdPublicProfilePartial> {
            // Entries that are not objects become null through optJSONObject, and entries throwing
            // JSONException or ParseException also become null; filterNotNull removes both.
            return  mutableListOf<IdPublicProfilePartial?>().apply {
                for (i in 0 until data.length()) {
                    add(
                        try {
                            data.optJSONObject(i)?.let {
                                IdPublicProfilePartial(it)
                            }
                        } catch (e: JSONException) {
                            // robustness against payloads with missing fields
                            e.localizedMessage
                            null
                        } catch (e: ParseException) {
                            // robustness against invalid payloads
                            e.localizedMessage
                            null
                        }
                    )
                }
            }.filterNotNull()
        }
    }

}
