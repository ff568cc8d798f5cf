/*
 * Runs when the decline is confirmed: logs the click, fades the notification out of its dialog and
 * asks the shop service to delete the donated item. The buttons are left disabled because the
 * notification goes away.
 */
package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ingame.dialog.ConfirmDialog

internal class ConfirmDeclineAction(private val rejectClick: RejectClickListener) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Donation Received Notification - Confirm Decline",
            "click",
            "Confirm"
        )
        rejectClick.notification.dialog.fadeOut(rejectClick.notification)
        SupercellId.sharedServices.shop.deleteItem(rejectClick.notification.donationReceived.shopItem)
    }
}
