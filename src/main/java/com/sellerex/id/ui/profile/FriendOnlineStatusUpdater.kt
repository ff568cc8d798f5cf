/*
 * The friends adapter schedules this to run after a row's view is laid out. It finds the online
 * indicator and the avatar image in the holder's view and hands both to
 * IndicatorLayout.updateIndicator.
 */
package com.sellerex.id.ui.profile

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout
import com.sellerex.id.util.RowAdapter

internal class FriendOnlineStatusUpdater(private val holder: RowAdapter.RowViewHolder)
    : (() -> Unit) {

    override fun invoke() {
        val indicatorContainer: ImageView = holder.containerView.findViewById(R.id.onlineStatusIndicator)
        val image: ImageView = holder.containerView.findViewById(R.id.friendImageView)
        IndicatorLayout.updateIndicator(indicatorContainer, image)
    }

}
