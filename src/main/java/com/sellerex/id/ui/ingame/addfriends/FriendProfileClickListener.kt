/*
 * On click, treats the row as a FriendRow and pushes a public profile entry built from its id,
 * name, avatar, relationship and request-blocking flag onto the main activity; nothing happens
 * when no main activity is found.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row

internal class FriendProfileClickListener(private val requestItem: IngameFriendRequestsFragment.FriendRequestsAdapter, private val row: Row) : View.OnClickListener {
    override fun onClick(view: View?) {
        requestItem.fragment.mainActivity()?.pushEntry(PublicProfileFragment.BackStackEntry(
                null,
                (row as FriendRow).friendId,
                row.friendName,
                row.avatarUrl,
                row.relationship,
                null,
                row.friend.blockIncomingFriendRequests,
                null
        ))
    }
}
