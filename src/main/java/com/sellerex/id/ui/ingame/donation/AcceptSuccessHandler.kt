/*
 * On a successful accept, completes the shared deferred with true; if that wins the race against
 * the timeout, it shows the received item in the notification's view.
 */
package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Either
import kotlinx.coroutines.CompletableDeferred

internal class AcceptSuccessHandler(private val job: CompletableDeferred<Boolean>) : (DonationReceivedNotification, IdShopItem) -> Unit {
    override fun invoke(dialog: DonationReceivedNotification, shopItem: IdShopItem) {
        if (!job.complete(true)) return
        dialog.view?.apply {
            dialog.showResult(this, Either.Left(shopItem))
        }
    }
}
