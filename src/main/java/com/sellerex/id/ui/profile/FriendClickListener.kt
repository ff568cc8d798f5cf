/*
 * Opens a friend's public profile when a friend row is tapped, then plays the button sound. The
 * entry is built from the row's scid, username and avatar, with the other arguments null or false.
 * The row must be a FriendRow, or the cast throws.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row

internal class FriendClickListener(private val adapter: FriendsFragment.FriendsAdapter, private val item: Row)
    : View.OnClickListener {

    override fun onClick(view: View) {
        val mainActivity = adapter.fragment.mainActivity()
        mainActivity?.pushEntry(PublicProfileFragment.BackStackEntry(
                null,
                (item as FriendRow).scid,
                item.username,
                item.avatarImage,
                null,
                null,
                false,
                null
        ))

        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
    }

}
