package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.util.Either

internal class FriendsMapper(private val parent: FriendsLoadHandler, private val friends: List<IdFriendInfo>, private val game: String) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        // p1 must be a List of IdFriendInfo; it is merged as the profile list.
        return Either.Left(parent.fragment.mergeFriends(friends, p1 as List<IdFriendInfo>, game))
    }
}
