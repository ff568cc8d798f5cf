/*
 * Picks the in-game friends who can still be invited and requests their profiles. A player is
 * dropped when their supercellId is already a friend or has a sent invite. A player is also
 * dropped when their playerId already has a sent in-game request for this app. The rest go to
 * getIngameFriendProfiles, whose Deferred is returned.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import kotlinx.coroutines.Deferred

internal object FilterInvitableFriends : (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
    override fun invoke(idFriends: IdFriends): Deferred<List<IdIngameFriendInfo>> {
        val ingame = SupercellId.ingameFriends
        val friendScids = idFriends.friends.map { it.scid }.toSet()
        val invitedScids = idFriends.sentInvites.map { it.scid }.toSet()
        // Only requests from the current app count, so a request sent in another app does not hide
        // the player.
        val requestedPlayerIds
                = idFriends.sentInGameFriendRequests
            .filter { it.app == SupercellId.sharedServices.config.app }
            .map { it.playerId }
            .toSet()
        val socialApi = SupercellId.sharedServices.socialApi
        val ingameFiltered = ingame
            .filter {
                // A null supercellId passes both checks, so such a player is removed only by the
                // playerId filter.
                val supercellId = it.supercellId
                (supercellId == null
                        || !friendScids.contains(supercellId))
                        && (supercellId == null
                        || !invitedScids.contains(supercellId))
            }
            .filterTo(ArrayList<IdIngameFriend>(), { !requestedPlayerIds.contains(it.playerId) })
        return socialApi.getIngameFriendProfiles(ingameFiltered)
    }
}
