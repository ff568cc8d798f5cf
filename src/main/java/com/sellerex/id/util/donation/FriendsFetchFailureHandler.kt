/*
 * On a failed friends fetch, stores the normalized error in FriendsCache and clears
 * friendsCache.cache.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.util.NormalizedError

internal class FriendsFetchFailureHandler(val owner: FetchFriendsAction) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        this.owner.owner.dispatch(FriendsCache.FriendsAction.SetError(NormalizedError.from(error)))
        this.owner.owner.friendsCache.cache.clear()
    }
}
