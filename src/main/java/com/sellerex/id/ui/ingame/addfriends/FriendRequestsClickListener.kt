/*
 * Logs the click for analytics, then pushes the received friend requests screen onto the main
 * activity's back stack. Without an activity, only the event is logged.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

/** Opens the received friend requests. */
internal class FriendRequestsClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Friend requests")
        fragment.mainActivity()?.pushEntry(IngameFriendRequestsFragment.BackStackEntry())
    }
}
