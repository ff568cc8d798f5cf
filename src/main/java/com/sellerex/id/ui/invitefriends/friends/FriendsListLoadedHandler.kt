/*
 * Turns each loaded in-game profile into a FriendRow with the player id, names, image URL,
 * isFacebookFriend flag and profile, and hands the list to applyFriends.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.model.IdIngameFriendInfo

internal class FriendsListLoadedHandler(
    private val fragment: IngameFriendsFragment
) : (List<IdIngameFriendInfo>) -> Unit {
    override fun invoke(profiles: List<IdIngameFriendInfo>) {
        fragment.applyFriends(profiles.map { profile ->
            FriendRow(profile.playerId, profile.username, profile.realname, profile.imageUrl, profile.isFacebookFriend, profile.profile)
        })
    }
}
