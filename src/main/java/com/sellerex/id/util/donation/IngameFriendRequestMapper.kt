package com.sellerex.id.util.donation

import com.sellerex.id.util.Either

/**
 * The result of a friend request sent by player id: true when the request for that player was
 * made. A missing player id or an error result counts as false, as for requests by scid
 * (FriendsCache.createFriendRequest).
 */
internal class IngameFriendRequestMapper(private val playerId: String) :
        (Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>) -> Boolean {
    override fun invoke(result: Pair<Map<String, Either<Boolean, Exception>>, Map<String, Either<Boolean, Exception>>>): Boolean {
        return result.second[playerId]?.left ?: false
    }
}
