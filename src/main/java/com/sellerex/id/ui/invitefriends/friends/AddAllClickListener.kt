/*
 * Handles the add-all tap: it logs the click, then opens the adapter's add-all dialog on the
 * fragment's main activity.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity

/** Asks for confirmation before adding every listed in-game friend. */
internal class AddAllClickListener(private val adapter: IngameFriendsFragment.FriendAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("In-game Friends", "click", "Add all")
        // When mainActivity() gives null, no dialog is shown.
        adapter.fragment.mainActivity()?.let { adapter.showAddAllDialog(it) }
    }
}
