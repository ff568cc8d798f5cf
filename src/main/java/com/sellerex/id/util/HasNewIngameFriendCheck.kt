/*
 * Checks the in-game friend list against the given friends, sent invites and the requests sent
 * from this app.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends

object HasNewIngameFriendCheck : (IdFriends) -> Boolean {
    override fun invoke(friends: IdFriends): Boolean {
        val ingameFriends = SupercellId.ingameFriends
        val friendIds = friends.friends.map { it.scid }
        val invitedIds = friends.sentInvites.map { it.scid }
        val requestedPlayerIds = friends.sentInGameFriendRequests
            .filter {
                it.app == SupercellId.sharedServices.config.app
            }
            .map { it.playerId }
        // True for a friend without a Supercell ID whose player ID has no request from this app,
        // or for one with an ID that is neither a friend nor invited; an empty in-game list gives
        // false.
        return ingameFriends.any { foreignFriend ->
            (
                !requestedPlayerIds.contains(foreignFriend.playerId) &&
                    foreignFriend.supercellId == null
                ) ||
                (
                    foreignFriend.supercellId != null &&
                        !friendIds.contains(foreignFriend.supercellId) &&
                        !invitedIds.contains(foreignFriend.supercellId)
                    )
        }
    }
}
