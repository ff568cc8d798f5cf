/*
 * Deferred action that finds the new-friend indicator and the friend's avatar in a bound row view,
 * then passes both to IndicatorLayout.updateIndicator.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout
import com.sellerex.id.util.RowAdapter

internal class NewFriendIndicatorAction(private val holder: RowAdapter.RowViewHolder) : () -> Unit {
    override fun invoke() {
        IndicatorLayout.updateIndicator(
                holder.containerView.findViewById<ImageView>(R.id.newFriendIndicator),
                holder.containerView.findViewById<ImageView>(R.id.friendImageView)
        )
    }
}
