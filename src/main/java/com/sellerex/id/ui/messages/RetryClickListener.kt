/*
 * Handles the retry tap: it logs an analytics event and then asks FriendsFragment to reload
 * everything through refreshAll.
 */
package com.sellerex.id.ui.messages

import android.view.View
import com.sellerex.id.SupercellId

internal class RetryClickListener(private val holder: FriendsFragment.FriendsAdapter) : View.OnClickListener {
	override fun onClick(view: View) {
		SupercellId.sharedServices.analytics.trackEvent("Messages - Friends", "click", "Retry")
		FriendsFragment.refreshAll(holder.fragment)
	}
}
