/*
 * Retry listener that logs the tap, shows the loading state, and then reloads friends through the
 * adapter's fragment.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.SupercellId

internal class RetryClickListener(private val parent: IngameFriendsFragment.FriendAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Retry")

        parent.fragment.showLoading()
        parent.fragment.loadFriends()
    }
}
