package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.model.IdPublicProfile
import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class AcceptSuccessCallback(private val job: CompletableDeferred<Boolean>) : (FriendRequestCreatedNotification, IdPublicProfile?) -> Unit {
    override fun invoke(holder: FriendRequestCreatedNotification, profile: IdPublicProfile?) {
        // False when the timeout won; SuccessCallback then shows the result as a new card.
        if (!job.complete(true)) return
        holder.view?.let {
            holder.showResult(it, acceptResult(profile))
        }
    }
}

/**
 * The accept call gives no profile when the request failed for this player.
 */
internal fun acceptResult(profile: IdPublicProfile?): Either<IdPublicProfile, Exception> =
    profile?.let { Either.Left(it) } ?: Either.Right(IllegalStateException("friend request not accepted"))
