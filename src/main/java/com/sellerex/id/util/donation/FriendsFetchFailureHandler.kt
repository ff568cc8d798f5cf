package com.sellerex.id.util.donation

import com.sellerex.id.util.NormalizedError

/**
 * Records the normalized error and clears friendsCacheField, as the success path does.
 */
internal class FriendsFetchFailureHandler(val owner: FetchFriendsAction) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        this.owner.owner.dispatch(FriendsCache.FriendsAction.SetError(NormalizedError.from(p1)))
        this.owner.owner.friendsCache.cache.clear()
    }
}
