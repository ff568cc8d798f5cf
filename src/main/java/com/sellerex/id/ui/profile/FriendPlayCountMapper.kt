/*
 * Flattens all friends' non-null connected systems into one list and counts each name via
 * FriendNameGrouping, e.g. lists [x, y] and [x] give x=2, y=1.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

/**
 * Sets friendCounts to how often each system name appears across all friends' connectedSystems.
 */
internal class FriendPlayCountMapper(private val owner: ConnectedGamesFragment) : Function1<Either<IdFriends, NormalizedError>?, Unit> {

    override fun invoke(v: Either<IdFriends, NormalizedError>?) {
        val friends = v?.left?.friends
        // Any null along the chain stores null rather than an empty map.
        val map = if (friends != null) {
            val friendsPlaying: MutableList<String> = mutableListOf()
            for (friend in friends) {
                friendsPlaying.addAll(friend.connectedSystems.filterNotNull())
            }
            FriendNameGrouping(friendsPlaying).eachCount()
        } else {
            null
        }
        owner.friendCounts = map
    }
}
