/*
 * Handles a tap on a donation's accept button. It disables both the confirm and decline buttons in
 * that row so a second tap cannot start another action, logs an analytics event, and then hands
 * the donation to FriendsFragment.acceptDonation.
 */
package com.sellerex.id.ui.messages

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class DonationAcceptClickListener(private val holder: FriendsFragment.FriendsAdapter, private val containerView: View, private val donation: Row) : View.OnClickListener {
	override fun onClick(v: View) {
		containerView.findViewById<WidthAdjustingMultilineButton>(R.id.confirmButton).isEnabled = false
		containerView.findViewById<WidthAdjustingMultilineButton>(R.id.declineButton).isEnabled = false
		// The event is logged before the accept call, so it is recorded even if accepting later
		// fails.
		SupercellId.sharedServices.analytics.trackEvent("Messages - Friends - Donation", "click", "Accept")
		// The donation must be a DonationRow, or the cast throws.
		FriendsFragment.acceptDonation(holder.fragment, donation as DonationRow)
	}
}
