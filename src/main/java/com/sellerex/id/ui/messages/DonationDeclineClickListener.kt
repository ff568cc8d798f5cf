/*
 * Handles a tap on a donation's decline button. It disables both row buttons, logs the click and
 * asks for confirmation in a dialog shown through the main activity. Confirming logs a second
 * event and calls FriendsFragment.declineDonation. Cancelling logs and turns the buttons back on.
 * The buttons are disabled before the dialog opens, so the row cannot be acted on while the dialog
 * is up.
 */
package com.sellerex.id.ui.messages

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.util.Row
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DonationDeclineClickListener(private val holder: FriendsFragment.FriendsAdapter, private val containerView: View, private val donation: Row) : View.OnClickListener {
	override fun onClick(v: View) {
		containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
		containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
		SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Decline")
		// If no main activity is attached, no dialog appears and both buttons stay disabled with
		// no way to re-enable them here.
		holder.fragment.mainActivity()?.showDialogFragment(ConfirmDialog.ConfirmDialogBuilder(
				"account_received_donation_confirm_decline_heading",
				"account_received_donation_confirm_decline_btn_confirm",
				"account_received_donation_confirm_decline_btn_cancel")
				.withDescription("account_received_donation_confirm_decline_description")
				.build().apply {
					// Confirming leaves both buttons disabled. The donation must be a DonationRow,
					// or the cast throws.
					onConfirm = {
						SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Confirm")
						FriendsFragment.declineDonation(holder.fragment, donation as DonationRow)
					}
					// Restores the two buttons that the click disabled, which puts the row back to
					// how it was before the tap.
					onCancel = {
						SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation - Confirm Decline", "click", "Cancel")
						containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = true
						containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = true
					}
				})
	}
}
