package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import com.sellerex.id.util.Either

/**
 * Passes the failure to the notification as Either.Right on the UI thread, only when job.g()
 * returns true.
 */
internal class ErrorCallback(private val job: kotlinx.coroutines.t, private val callback: IdNotification.VisibleNotification.FriendRequestCreated): (Activity, Exception) -> Unit {
    override fun invoke(activity: Activity, exception: Exception) {
        if (job.g()) {
            UiThreadPoster.runOnUiThreadDelayed(activity, callback.accept(Either.Right(exception)))
        }
    }
}
