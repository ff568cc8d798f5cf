/*
 * Handles a failed accept after the one-second timer has already cancelled the shared deferred and
 * dismissed the notification. It passes donation.accept of the error to UiThreadPoster for the
 * activity's UI thread.
 */
package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class PresentAcceptError(private val job: CompletableDeferred<Boolean>,
                                   private val donation: IdNotification.VisibleNotification.DonationReceived
) : (Activity, Exception) -> Unit {

    override fun invoke(activity: Activity, error: Exception) {
        // Only when the original notification was already dismissed by the timeout
        if (!job.isCancelled) return

        UiThreadPoster.runOnUiThreadDelayed(activity, donation.accept(Either.Right(error)))
    }
}
