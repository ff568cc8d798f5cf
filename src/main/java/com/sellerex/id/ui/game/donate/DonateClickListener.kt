/*
 * Handles a tap on a friend's donate button by logging an analytics click tagged with the system's
 * localized name, then asking the fragment to donate to that friend's scid.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row

internal class DonateClickListener(private val owner: DonateFragment.FriendsAdapter, private val row: Row) : View.OnClickListener {

    override fun onClick(p0: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Donate ${owner.system.getLocalizedName()}", "click", "Donate")
        owner.fragment.donate((row as FriendRow).scid)
    }
}
