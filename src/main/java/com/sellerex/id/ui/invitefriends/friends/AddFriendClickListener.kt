/*
 * Add-button listener that logs the tap, asks the adapter's fragment to add the friend, and
 * disables the button. The row must be a FriendRow, or the cast throws.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Row

internal class AddFriendClickListener(private val parent: IngameFriendsFragment.FriendAdapter, private val row: Row) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add")

        parent.fragment.addFriend(row as FriendRow)

        view.isEnabled = false
    }
}
