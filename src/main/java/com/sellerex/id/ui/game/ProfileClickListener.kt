/*
 * Opens a friend's public profile by pushing a back stack entry built from the friend row's scid,
 * name, avatar and relationship. It does this only when the fragment has a main activity, and the
 * item must be a FriendRow or the cast throws.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.util.Row

internal class ProfileClickListener(private val owner: GameFragment.GameListAdapter, private val item: Row) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.fragment.mainActivity()?.pushEntry(
                PublicProfileFragment.BackStackEntry(
                        null,
                        (item as FriendRow).scid,
                        item.name,
                        item.avatarImage,
                        item.relationship,
                        null,
                        false,
                        null))
    }
}
