/*
 * Success counterpart of PresentAcceptError. Once the timeout has cancelled the shared deferred,
 * the received item is wrapped in Either.Left and donation.accept of it is handed to
 * UiThreadPoster. While the deferred is not cancelled it does nothing, leaving the inline handler
 * to show the result.
 */
package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class PresentAcceptSuccess(private val job: CompletableDeferred<Boolean>,
                                   private val donation: IdNotification.VisibleNotification.DonationReceived
) : (Activity, IdShopItem) -> Unit {

    override fun invoke(activity: Activity, shopItem: IdShopItem) {
        // Only when the original notification was already dismissed by the timeout
        if (!job.isCancelled) return

        UiThreadPoster.runOnUiThreadDelayed(activity, donation.accept(Either.Left(shopItem)))
    }
}
