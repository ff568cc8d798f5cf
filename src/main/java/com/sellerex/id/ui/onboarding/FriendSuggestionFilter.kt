/*
 * Picks which in-game friends to suggest during onboarding and returns a deferred list of their
 * profiles from the social API. Relationships are reduced to three sets before filtering, so each
 * check is a set lookup.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdIngameFriendInfo
import kotlinx.coroutines.Deferred

    internal object FriendSuggestionFilter : (IdFriends) -> Deferred<List<IdIngameFriendInfo>> {
        override fun invoke(relationships: IdFriends): Deferred<List<IdIngameFriendInfo>> {
            val suggestedFriends = SupercellId.ingameFriends
            val knownScids = relationships.friends.map { it.scid }.toSet()
            val sentInviteScids = relationships.sentInvites.map { it.scid }.toSet()
            // Only requests sent from the configured app count, so requests made from other apps
            // do not hide a player.
            val requestAlreadySentToPlayerIds = relationships.sentInGameFriendRequests.filter { it.app == SupercellId.sharedServices.config.app }.map { it.playerId }.toSet()

            // Suggest only in-game friends who are not already friends, invited or sent a request in this game
            return SupercellId.sharedServices.socialApi.getIngameFriendProfiles(suggestedFriends.filterNot {
                val scid = it.supercellId
                // A friend without an scid is checked by player id only.
                requestAlreadySentToPlayerIds.contains(it.playerId) || (scid != null && (knownScids.contains(scid) || sentInviteScids.contains(scid)))
            })
        }
    }
