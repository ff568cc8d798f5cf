/*
 * Parses a public profile from JSON, including relationship, systems and optional presence. scid,
 * availableSystems and connectedSystems are required. A missing relationship defaults to
 * Strangers, and a missing presence defaults to null. fromJsonArray turns an array into a list and
 * drops entries that fail to parse.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

data class IdPublicProfile private constructor(
    val scid: String,
    val name: String?,
    val avatarImage: String?,
    val qrCodeUrl: String?,
    val universalLink: String?,
    val relationship: IdRelationshipStatus,
    val availableSystems: List<IdSystem>,
    val connectedSystems: List<IdConnectedSystem>,
    val presence: IdPresenceStatus?,
    val blockIncomingFriendRequests: Boolean
) {
    /**
     * Computed once at construction. As a body property, it is left out of the data class's
     * equals, hashCode and toString.
     */
    private val hasPresence = presence != null

    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.opt("name") as? String,
        data.opt("avatarImage") as? String,
        data.opt("qrCodeURL") as? String,
        data.opt("universalLink") as? String,
        data.optJSONObject("relationship")?.let { IdRelationshipStatus.fromJson(it) }
            ?: IdRelationshipStatus.Strangers,
        IdSystem.fromJsonArray(data.getJSONArray("availableSystems")),
        IdConnectedSystem.fromJsonArray(data.getJSONArray("connectedSystems")),
        data.optJSONObject("presence")?.let { IdPresenceStatus(it) },
        (data.opt("blockIncomingFriendRequests") as? Boolean) ?: false
    )

    companion object {
        fun fromJsonArray(data: JSONArray): List<IdPublicProfile> {
            val result = mutableListOf<IdPublicProfile>()

            for (i in 0 until data.length()) {
                // A JSONException or ParseException while building one entry drops only that
                // entry. Other exception types still propagate.
                val publicProfile = try {
                    data.optJSONObject(i)?.let { IdPublicProfile(it) }
                } catch (je: JSONException) {
                    // ignore this entry
                    je.localizedMessage
                    null
                } catch (pe: ParseException) {
                    // ignore this entry
                    pe.localizedMessage
                    null
                }

                // The result keeps the array's order, minus the skipped elements.
                publicProfile?.let(result::add)
            }

            return result
        }
    }
}
