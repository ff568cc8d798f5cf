/*
 * Opens the tapped friend's public profile by pushing a back-stack entry built from the partial
 * profile's id, name, avatar, relationship and friend-request setting. The remaining fields are
 * left null, and nothing happens without a main activity.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.view.View
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment

internal class PublicProfileClickListener(private val parent: IngameFriendsFragment.FriendAdapter, private val profile: IdPublicProfilePartial) : View.OnClickListener {
    override fun onClick(view: View) {
        parent.fragment.mainActivity()?.pushEntry(PublicProfileFragment.BackStackEntry(
                null,
                profile.scid,
                profile.name,
                profile.avatarImage,
                profile.relationship,
                null,
                profile.blockIncomingFriendRequests,
                null
        ))
    }
}
