/*
 * Pushes an invite-friends back-stack entry onto the fragment's main activity when tapped; nothing
 * happens if the fragment has no main activity.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment
import com.sellerex.id.ui.mainActivity

internal class AddFriendsClickListener(private val adapter: FriendsFragment.FriendsAdapter)
    : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.fragment.mainActivity()?.pushEntry(InviteFriendsFragment.BackStackEntry())
    }

}
