/*
 * Opens a friend's public profile on tap by pushing a profile back-stack entry built from the
 * row's scid, name, avatar and relationship, with the remaining arguments set to null or false.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row

internal class PublicProfileClickListener(private val owner: DonateFragment.FriendsAdapter, private val row: Row) : View.OnClickListener {

    override fun onClick(p0: View?) {
        owner.fragment.mainActivity()?.pushEntry((row as FriendRow).run {
            PublicProfileFragment.BackStackEntry(null, scid, name, avatarImage, relationship, null, false, null)
        })
    }
}
