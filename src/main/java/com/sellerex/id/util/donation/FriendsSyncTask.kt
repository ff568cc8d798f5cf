package com.sellerex.id.util.donation

import com.sellerex.id.model.IdPublicProfile

/**
 * Tells the friends cache's listeners about the profiles of newly accepted friends.
 */
internal class FriendsSyncTask(private val owner: FriendsCache, private val friends: List<IdPublicProfile>) : () -> Unit {
    override fun invoke() {
        synchronized(owner.friendsListeners) {
            for (listener in owner.friendsListeners.keys) {
                friends.forEach(listener::onProfileChanged)
            }
        }
    }
}
