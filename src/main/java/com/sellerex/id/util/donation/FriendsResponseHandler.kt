/*
 * Splits a per-id response map into profiles (Left) and failed ids (Right). Both go into one
 * AcceptRequests dispatch.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.MainThreadRunner
import com.sellerex.id.util.Either

internal class FriendsResponseHandler(val owner: FriendsCache, val list: List<String>) : (Map<String, Either<IdPublicProfile, *>>) -> Unit {
    override fun invoke(response: Map<String, Either<IdPublicProfile, *>>) {
        val friends = response.values.mapNotNull {
            when (it) {
                is Either.Left -> it.value
                is Either.Right -> null
            }
        }
        // For {a: Left(p), b: Right(e)}, friends is [p] and requests is [b].
        val requests = response.entries.filter { it.value is Either.Right }.map { it.key }
        this.owner.dispatch(FriendsCache.FriendsAction.AcceptRequests(friends, requests))
        // The badge goes down by one for each accepted profile. In the example above it drops by
        // 1.
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-friends.size)
        val names = mutableListOf<IdFriend>()
        for (f in friends) {
            // Only friends with a connected system for the configured game are added. A missing
            // name or avatar becomes "".
            f.connectedSystems.firstOrNull { it.game == SupercellId.sharedServices.config.game }?.let {
                val publicName = f.name ?: ""
                names.add(IdFriend(f.scid, publicName, f.avatarImage ?: ""))
            }
        }
        if (names.isNotEmpty()) {
            this.owner.friendsCacheField?.addFriends(names)
        }
        // Runs after the dispatch and badge update, with the accepted profiles.
        MainThreadRunner.run(FriendsSyncTask(this.owner, friends))
    }
}
