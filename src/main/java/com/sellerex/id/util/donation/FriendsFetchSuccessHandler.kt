/*
 * On a successful fetch, replaces the friends state, sets the received-invites badge to the number
 * of received invites and clears friendsCache.cache.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends

internal class FriendsFetchSuccessHandler(val owner: FetchFriendsAction) : (IdFriends) -> Unit {
    override fun invoke(friends: IdFriends) {
        this.owner.owner.dispatch(FriendsCache.FriendsAction.ResetTo(friends))
        SupercellId.sharedServices.notificationBadge.setReceivedInvites(friends.receivedInvites.size)
        this.owner.owner.friendsCache.cache.clear()
    }
}
