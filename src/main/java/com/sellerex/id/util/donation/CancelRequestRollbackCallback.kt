package com.sellerex.id.util.donation

import com.sellerex.id.model.IdApp

/**
 * A failed cancel of a sent in-game friend request puts the request back into the cache.
 */
internal class CancelRequestRollbackCallback(
        private val friendsCache: FriendsCache,
        private val playerId: String,
        private val app: IdApp
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        friendsCache.dispatch(FriendsCache.FriendsAction.LocalRollBackCancelRequestWithPlayerId(playerId, app))
    }
}
