package com.sellerex.id.ui.ingame.donation

import android.view.View

/**
 * The connect button does what a tap on the card does: it opens the window on "connect".
 */
internal class ConnectClickListener(
    private val notification: FriendRequestsPendingNotification,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        notification.onTap()
    }
}
