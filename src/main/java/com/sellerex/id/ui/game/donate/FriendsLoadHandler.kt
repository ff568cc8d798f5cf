/*
 * Reacts to a friends result. On success it keeps the friends connected to the current system and
 * shows them merged without profiles if nothing is displayed yet. It then submits a profile fetch
 * whose success or failure both end as a merged list. On failure it submits the error as an
 * already completed result.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.mapFail
import com.sellerex.id.util.then
import kotlinx.coroutines.CompletableDeferred

internal class FriendsLoadHandler(val fragment: DonateFragment) : (Either<*, *>?) -> Unit {

    override fun invoke(result: Either<*, *>?) {
        val system = fragment.system?.name ?: return
        when (result) {
            is Either.Left<*> -> {
                // Only friends whose connected systems include the current system's name are kept.
                val friends = (result.value as IdFriends).friends.filter { it.connectedSystems.contains(system) }
                val current = fragment.friendsResult?.left
                // Prevents an already shown, non-empty list from being replaced by the
                // profile-less version while profiles load.
                if (current == null || current.isEmpty()) {
                    fragment.onFriendsResultChanged(Either.Left(fragment.mergeFriends(friends, emptyList(), system)))
                }

                // FriendsMapper merges the loaded profiles; on failure, FriendsFallbackMapper
                // produces the profile-less list.
                fragment.friendsDiffer.submit(SupercellId.sharedServices.socialApi.getFriendProfiles(friends)
                        .then(FriendsMapper(this, friends, system))
                        .mapFail(FriendsFallbackMapper(this, friends, system)))
            }
            is Either.Right<*> -> {
                fragment.friendsDiffer.submit(CompletableDeferred(Either.Right(result.value as NormalizedError)))
            }
            // A null result leaves the list as it is.
            null -> {
            }
        }
    }
}
