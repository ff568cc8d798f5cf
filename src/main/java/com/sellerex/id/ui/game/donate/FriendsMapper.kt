package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendsMapper(private val parent: FriendsLoadHandler, private val friends: List<IdFriendInfo>, private val game: String) : (List<IdPublicProfile>) -> Either<List<FriendRow>, NormalizedError> {

    override fun invoke(p1: List<IdPublicProfile>): Either<List<FriendRow>, NormalizedError> {
        // p1 is the loaded profile list; it is merged as the profile list.
        return Either.Left(parent.fragment.mergeFriends(friends, p1, game))
    }
}
