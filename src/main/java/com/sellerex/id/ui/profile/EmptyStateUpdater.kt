/*
 * Toggles the add-friends empty state from the friends data. With no sent invites the illustration
 * shows and the spacer is gone; once any invite exists the two swap, so exactly one of them is
 * visible.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import android.widget.Space
import com.sellerex.id.R
import com.sellerex.id.model.IdFriends

internal class EmptyStateUpdater(private val containerView: View)
    : (IdFriends) -> Unit {

    override fun invoke(it: IdFriends) {
        containerView.findViewById<ImageView>(R.id.addFriendsIllustration).visibility = when {
            it.sentInvites.isNotEmpty() -> View.GONE
            else -> View.VISIBLE
        }
        containerView.findViewById<Space>(R.id.addFriendsSpace).visibility = when {
            it.sentInvites.isNotEmpty() -> View.VISIBLE
            else -> View.GONE
        }
    }

}
