/*
 * Handles a tap on reject by locking both choice buttons, logging a Decline click and asking for
 * confirmation in a ConfirmDialog on the notification dialog's activity. The dialog's OK and
 * cancel callbacks are ConfirmDeclineAction and CancelDeclineAction, and both read this listener's
 * internal notification and view.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ingame.dialog.ConfirmDialog
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class RejectClickListener(
    internal val notification: DonationReceivedNotification,
    internal val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
        SupercellId.sharedServices.analytics.trackEvent(
            "Donation Received Notification",
            "click",
            "Decline"
        )

        val confirmDialog = ConfirmDialog(
            notification.dialog.activity,
            "account_received_donation_confirm_decline_heading",
            "account_received_donation_confirm_decline_btn_confirm",
            "account_received_donation_confirm_decline_btn_cancel",
            "account_received_donation_confirm_decline_description"
        )
        // Only the cancel path re-enables the buttons; confirming removes the notification
        // instead.
        confirmDialog.onOkClick = ConfirmDeclineAction(this)
        confirmDialog.onCancelClick = CancelDeclineAction(this)
        confirmDialog.show()
    }
}
