/*
 * When fetching friend profiles fails, still yields a successful list by merging the friends with
 * no profiles, so the exception is dropped instead of surfacing as an error.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendsFallbackMapper(private val parent: FriendsLoadHandler, private val friends: List<IdFriendInfo>, private val game: String) : (Exception) -> Either<List<FriendRow>, NormalizedError> {

    override fun invoke(e: Exception): Either<List<FriendRow>, NormalizedError> {
        return Either.Left(parent.fragment.mergeFriends(friends, emptyList(), game))
    }
}
