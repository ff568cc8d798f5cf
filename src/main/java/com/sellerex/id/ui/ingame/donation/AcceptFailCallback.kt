/*
 * Shows a failed friend request accept as an error on the card.
 */
package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class AcceptFailCallback(private val job: CompletableDeferred<Boolean>) : (FriendRequestCreatedNotification, Exception) -> Unit {
    override fun invoke(holder: FriendRequestCreatedNotification, error: Exception) {
        // False when the timeout or another result completed the deferred first; the card then
        // shows nothing.
        if (!job.complete(false)) return
        val view = holder.view ?: return

        holder.showResult(view, Either.Right(error))
    }
}
