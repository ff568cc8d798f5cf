package com.sellerex.id.ui.ingame.donation

import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

// Dismisses the friend request card when the accept request has not finished in time
internal class DelayedAcceptRunnable(
    private val job: CompletableDeferred<Boolean>,
    private val holderRef: WeakReference<FriendRequestCreatedNotification>
) : Runnable {
    /**
     * Returns early when the accept result already completed the deferred. Otherwise the deferred
     * ends up cancelled, which SuccessCallback and ErrorCallback check.
     */
    override fun run() {
        if (!job.completeExceptionally(CancellationException())) return

        val holder = holderRef.get() ?: return

        holder.dialog.fadeOut(holder)
    }
}
