/*
 * Runs when the decline confirmation is cancelled. It logs the cancel click and re-enables the
 * reject and accept buttons that RejectClickListener disabled, so the player can choose again.
 */
package com.sellerex.id.ui.ingame.donation

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ingame.dialog.ConfirmDialog
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class CancelDeclineAction(private val rejectClick: RejectClickListener) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent(
            "Donation Received Notification - Confirm Decline",
            "click",
            "Cancel"
        )
        rejectClick.view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = true
        rejectClick.view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = true
    }
}
