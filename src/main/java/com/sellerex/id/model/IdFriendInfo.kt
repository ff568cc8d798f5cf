/*
 * Parses friend entries from a JSON array into IdFriendInfo values, or converts a public profile
 * into one. The list parser keeps only objects that have an "scid" key. It drops any entry whose
 * parse throws a JSON or parse exception, so one bad entry never stops the rest. Optional fields
 * fall back to defaults: null for name, avatar and presence, Strangers for relationship, zero
 * mutual friends, false for blocking and an empty list of connected systems.
 */
package com.sellerex.id.model

import java.text.ParseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class IdFriendInfo(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val presence: IdPresenceStatus?,
    val relationship: IdRelationshipStatus,
    val mutualFriends: Int,
    val blockIncomingFriendRequests: Boolean,
    val connectedSystems: List<String>
) {
    companion object {
        fun fromJsonArray(data: JSONArray): List<IdFriendInfo> {
            val friendInfos = mutableListOf<IdFriendInfo>()
            for (i in 0 until data.length()) {
                try {
                    val jsonObject = data.optJSONObject(i)
                    if (jsonObject?.has("scid") == true) {
                        friendInfos.add(IdFriendInfo(jsonObject))
                    }
                } catch (e: JSONException) {
                    e.localizedMessage
                } catch (e: ParseException) {
                    e.localizedMessage
                }
            }
            return friendInfos
        }
    }

    constructor(jsonObject: JSONObject) : this(
        scid = jsonObject.getString("scid"),
        name = jsonObject.opt("name") as? String,
        avatarImage = jsonObject.opt("avatarImage") as? String,
        presence = jsonObject.optJSONObject("presence")?.let { IdPresenceStatus(it) },
        relationship = jsonObject.optJSONObject("relationship")?.let { IdRelationshipStatus.fromJson(it) }
            ?: IdRelationshipStatus.Strangers,
        mutualFriends = jsonObject.optInt("mutualFriends", 0),
        blockIncomingFriendRequests = jsonObject.opt("blockIncomingFriendRequests") as? Boolean
            ?: false,
        connectedSystems = jsonObject.optJSONArray("connectedSystems")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }
        } ?: emptyList()
    )

    constructor(data: IdPublicProfile)
            : this(
        scid = data.scid,
        name = data.name,
        avatarImage = data.avatarImage,
        presence = data.presence,
        relationship = data.relationship,
        mutualFriends = 0,
        blockIncomingFriendRequests = data.blockIncomingFriendRequests,
        connectedSystems = data.connectedSystems.map { it.game }
    )
}
