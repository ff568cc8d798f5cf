package com.sellerex.id.ui.messages

import android.view.View
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row

internal class OpenProfileClickListener(
    private val adapter: FriendsFragment.FriendsAdapter,
    private val row: Row
) : View.OnClickListener {
    /**
     * Opens the request sender's public profile; does nothing when mainActivityOf returns null.
     * The row must be a FriendRequestRow. The let makes onClick return Unit.
     */
    override fun onClick(v: View?) = adapter.fragment.mainActivity()?.pushEntry(
        PublicProfileFragment.BackStackEntry(
            null,
            (row as FriendRequestRow).scid,
            row.name,
            row.avatarImage,
            row.relationshipStatus,
            null,
            row.friend.blockIncomingFriendRequests,
            null
        )
    ).let { Unit }
}
