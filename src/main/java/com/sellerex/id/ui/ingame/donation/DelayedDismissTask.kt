package com.sellerex.id.ui.ingame.donation

import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

// Dismisses the notification when the accept request has not finished in time
internal class DelayedDismissTask(
    private val job: CompletableDeferred<Boolean>,
    private val dialogRef: WeakReference<DonationReceivedNotification>
) : Runnable {
    /**
     * Returns early when the accept result already completed the deferred. Otherwise the deferred
     * ends up cancelled, which PresentAccept* checks.
     */
    override fun run() {
        if (!job.completeExceptionally(CancellationException())) return

        // The notification may already have been collected.
        val dialog = dialogRef.get() ?: return

        dialog.dialog.fadeOut(dialog)
    }
}
