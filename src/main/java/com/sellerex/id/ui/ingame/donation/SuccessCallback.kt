package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdPublicProfile
import kotlinx.coroutines.CompletableDeferred

/**
 * Bound to the activity, so it still runs after the card was dismissed by the timeout. It then
 * presents a new notification carrying the result.
 */
internal class SuccessCallback(
    private val job: CompletableDeferred<Boolean>,
    private val friendRequest: IdNotification.VisibleNotification.FriendRequestCreated
) : (Activity, IdPublicProfile?) -> Unit {
    override fun invoke(activity: Activity, profile: IdPublicProfile?) {
        if (job.isCancelled) {
            UiThreadPoster.runOnUiThreadDelayed(activity, friendRequest.accept(acceptResult(profile)))
        }
    }
}
