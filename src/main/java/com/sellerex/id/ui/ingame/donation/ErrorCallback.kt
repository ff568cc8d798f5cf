package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

/**
 * Passes the failure to the notification as Either.Right on the UI thread, only when job.isCancelled
 * returns true.
 */
internal class ErrorCallback(private val job: CompletableDeferred<Boolean>, private val friendRequest: IdNotification.VisibleNotification.FriendRequestCreated): (Activity, Exception) -> Unit {
    override fun invoke(activity: Activity, exception: Exception) {
        if (job.isCancelled) {
            UiThreadPoster.runOnUiThreadDelayed(activity, friendRequest.accept(Either.Right(exception)))
        }
    }
}
