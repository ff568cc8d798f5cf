/*
 * The card's button acknowledges the notification with the model's token and logs the click. It
 * then fades the card out of its dialog and presents the window on the chosen page. Each of these
 * steps picks add or connect from the notification's loggedIn value.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View
import com.sellerex.id.SupercellId

/**
 * Logged in, the button opens the in-game friends to add; logged out, it opens "connect".
 */
internal class AddIngameFriendsClickListener(
    private val notification: AddIngameFriendsNotification,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val page = if (notification.loggedIn) "in-game-friends" else "connect"
        SupercellId.sharedServices.eventApi.acknowledgeNotification(if (notification.loggedIn) "add" else "connect", notification.ingameFriendsModel.token)
        SupercellId.sharedServices.analytics.trackEvent("Add In-game Friends Notification", "click", if (notification.loggedIn) "Add" else "Connect")
        notification.dialog.fadeOut(notification)
        SupercellId.present(notification.dialog.activity, page, null)
    }
}
