/*
 * Handles a tap on accept by locking both choice buttons and starting the receive-donation
 * request. The request races a one-second dismiss timer through one shared CompletableDeferred,
 * and whichever completes it first decides the outcome. The inline handlers show the result inside
 * the notification. The activity-scoped presenters act only when the timer won and cancelled the
 * deferred.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

internal class AcceptClickListener(
    private val notification: DonationReceivedNotification,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
        SupercellId.sharedServices.analytics.trackEvent(
            "Donation Received Notification",
            "click",
            "Accept"
        )

        notification.accepting = true
        // A weak reference, so the pending timer does not keep the notification alive.
        val task = WeakReference(notification)
        // Completed by whichever comes first: the accept result or the dismiss timeout
        val delay = CompletableDeferred<Boolean>()
        // If the notification has no view at this point, no timer is posted, and only the request
        // handlers can complete the deferred.
        notification.view?.postDelayed(DelayedDismissTask(delay, task), 1000)
        val accept = SupercellId.sharedServices.shop.receiveDonation(notification.donationReceived.shopItem)
        accept.subscribeUiWith(
            notification,
            AcceptSuccessHandler(delay),
            AcceptFailureHandler(delay)
        )

        accept.subscribeUiWith(notification.dialog.activity,
            PresentAcceptSuccess(delay, notification.donationReceived),
            PresentAcceptError(delay, notification.donationReceived))
    }
}
