/*
 * Builds a profile record from JSON. scid, universalLink and forcedOfflineStatus are required and
 * throw JSONException if absent. Other fields fall back to null, false, zero or an empty list.
 * Name and avatar come from nested objects whose changeAllowed values become Dates through the
 * file-level helper.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONObject
import java.util.Date

data class IdProfileInfo private constructor(
    val scid: String,
    val name: String?,
    val nameChangeAllowed: Date,
    val avatarImage: String?,
    val avatarChangeAllowed: Date,
    val qrCodeURL: String?,
    val universalLink: String,
    val forcedOfflineStatus: Boolean,
    val blockIncomingFriendRequests: Boolean,
    val friends: List<IdFriend>,
    val receivedInvitesCount: Int,
    val shopItems: List<IdShopItem>?
) {

    /**
     * A missing "items" gives null shopItems, unlike friends, which default to an empty list. The
     * count uses an `as? Int` cast, so a non-Int value such as a Double yields 0.
     */
    constructor(data: JSONObject) : this(
        data.getString("scid"),
        data.optJSONObject("name")?.opt("name") as? String,
        changeAllowedDate(data.optJSONObject("name")),
        data.optJSONObject("avatarImage")?.opt("image") as? String,
        changeAllowedDate(data.optJSONObject("avatarImage")),
        data.opt("qrCodeURL") as? String,
        data.getString("universalLink"),
        data.getBoolean("forcedOfflineStatus"),
        (data.opt("blockIncomingFriendRequests") as? Boolean) ?: false,
        (data.optJSONArray("friends")?.let { IdFriend.fromJsonArray(it) }) ?: listOf(),
        (data.opt("incomingFriendRequestsCount") as? Int) ?: 0,
        data.optJSONArray("items")?.let { IdShopItem.parseList(it) }
    )

}

// Falls back to the current time when no timestamp is given
private fun changeAllowedDate(json: JSONObject?): Date {
    // org.json stores small integers as Int and larger ones as Long, so both are accepted. Any
    // other type, such as a string, counts as absent.
    val timestamp: Long? = when (val value = json?.opt("changeAllowed")) {
        is Long -> value
        is Int -> value.toLong()
        else -> null
    }

    return if (timestamp != null) Date(timestamp) else Date()
}
