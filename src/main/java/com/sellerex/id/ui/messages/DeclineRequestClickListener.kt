package com.sellerex.id.ui.messages

import android.view.View
import android.widget.Button
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row

internal class DeclineRequestClickListener(
    private val adapter: FriendsFragment.FriendsAdapter,
    private val row: Row
) : View.OnClickListener {
    /**
     * Disables the tapped button at once to block repeat taps; the next bind re-enables it. The
     * row must be a FriendRequestRow.
     */
    override fun onClick(v: View?) {
        (v as? Button)?.isEnabled = false

        SupercellId.sharedServices.analytics.trackEvent(
            category = "Messages - Friends - Friend Request",
            action = "click",
            label = "Decline"
        )

        FriendsFragment.declineFriendRequest(adapter.fragment, row as FriendRequestRow)
    }
}
