/*
 * Runs when the user confirms the add-all dialog: it records a "Yes" click for analytics, then has
 * the adapter's fragment add all friends.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ConfirmDialog

internal class AddAllConfirmHandler(
    private val outer: IngameFriendsFragment.FriendAdapter
) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        SupercellId.sharedServices.analytics.trackEvent("In-game Friends - Add all dialog", "click", "Yes")
        outer.fragment.addAllFriends()
    }
}
