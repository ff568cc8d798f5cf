/*
 * Shows an error dialog through the fragment's main activity when accepting a donation fails, and
 * does nothing if no activity is attached.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.ui.mainActivity

internal object AcceptDonationErrorHandler : Function2<FriendsFragment, Exception, Unit> {
	override fun invoke(self: FriendsFragment, error: Exception) {
		self.mainActivity()?.showErrorDialog(error)
	}
}
