package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends

/**
 * Stores the fetched friends and reports the received-invite count, then clears friendsCacheField
 * as the failure path does.
 */
internal class FriendsFetchSuccessHandler(val owner: FetchFriendsAction) : (IdFriends) -> Unit {
    override fun invoke(p1: IdFriends) {
        this.owner.owner.dispatch(FriendsCache.FriendsAction.ResetTo(p1))
        SupercellId.sharedServices.notificationBadge.setReceivedInvites(p1.receivedInvites.size)
        this.owner.owner.friendsCache.cache.clear()
    }
}
