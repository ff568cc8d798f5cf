/*
 * Holds a friend's display data; the real name, image and profile may be absent.
 */
package com.sellerex.id.model

data class IdIngameFriendInfo(
    val playerId: String,
    val username: String,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean,
    val profile: IdPublicProfilePartial?
)
