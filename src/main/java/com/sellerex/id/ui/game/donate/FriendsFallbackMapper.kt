package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.Either

internal class FriendsFallbackMapper(private val parent: FriendsLoadHandler, private val friends: List<IdFriendInfo>, private val game: String) : (Exception) -> Any {

    override fun invoke(e: Exception): Any {
        // A failed profile load still yields Left, with friends merged against no profiles.
        return Either.Left(parent.fragment.mergeFriends(friends, emptyList(), game))
    }
}
