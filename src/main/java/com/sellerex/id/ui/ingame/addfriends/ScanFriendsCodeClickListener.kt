/*
 * Logs the click for analytics, then pushes the code scanner screen onto the main activity's back
 * stack. When the fragment has no main activity, only the analytics event is sent.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.scancode.ScanCodeFragment

/** Opens the scanner for a friend's code. */
internal class ScanFriendsCodeClickListener(private val fragment: IngameAddFriendsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game - Invite Friends", "click", "Scan friend's code")
        fragment.mainActivity()?.pushEntry(ScanCodeFragment.BackStackEntry())
    }
}
