/*
 * Handles the accept tap on one friend request row by disabling the button, logging a click and
 * passing the row on to acceptRequest.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import android.widget.Button
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row

internal class AcceptClickListener(private val adapter: IngameFriendRequestsFragment.FriendRequestsAdapter, private val row: Row): View.OnClickListener {

    override fun onClick(view: View?) {
        (view as? Button)?.isEnabled = false
        SupercellId.sharedServices.analytics.trackEvent("In-Game - Friend Requests", "click", "Accept")
        IngameFriendRequestsFragment.acceptRequest(adapter.fragment, row as FriendRow)
    }
}
