/*
 * On a failed accept, shows the error inside the notification, but only when this completes the
 * shared deferred first and the view still exists.
 */
package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class AcceptFailureHandler(private val job: CompletableDeferred<Boolean>) : (DonationReceivedNotification, Exception) -> Unit {
    override fun invoke(dialog: DonationReceivedNotification, error: Exception) {
        if (!job.complete(false)) return
        val view = dialog.view ?: return

        dialog.showResult(view, Either.Right(error))
    }
}
