/*
 * Holds one in-game friend entry as an immutable value: player ID, username and the Facebook flag
 * are required, while SCID, real name and image URL may be null.
 */
package com.sellerex.id

import com.sellerex.id.util.StringUtils

data class IdIngameFriend(
    /**
     * Player ID.
     */
    val playerId: String,

    /**
     * SCID of the player.
     */
    val supercellId: String?,

    val username: String,

    val realname: String?,

    /**
     * URL of the player's profile image.
     */
    val imageUrl: String?,

    val isFacebookFriend: Boolean
) {
    /**
     * Returns a new instance built by copy, passing only supercellId, realname and imageUrl
     * through StringUtils.nullIfEmpty; the other three fields carry over unchanged.
     */
    fun copyWithEmptyStringsAsNulls(): IdIngameFriend {
        return this.copy(
            supercellId = StringUtils.nullIfEmpty(this.supercellId),
            realname = StringUtils.nullIfEmpty(this.realname),
            imageUrl = StringUtils.nullIfEmpty(this.imageUrl)
        )
    }

    override fun toString(): String {
        return "IdIngameFriend(" +
            "playerId=$playerId, " +
            "supercellId=$supercellId, " +
            "username=$username, " +
            "realname=$realname, " +
            "imageUrl=$imageUrl, " +
            "isFacebookFriend=$isFacebookFriend" +
        ")"
    }
}
