/*
 * Handles the okay button on a friend request notification by logging the click to analytics and
 * then fading the notification out of its dialog.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View
import com.sellerex.id.SupercellId

internal class OkayClickListener(private val holder: FriendRequestCreatedNotification): View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Okay")
        holder.dialog.fadeOut(holder)
    }
}
