/*
 * Handles a tap on the accept button of a friend request notification. It disables both buttons,
 * logs the click, marks the holder as accepting, schedules a DelayedAcceptRunnable one second
 * later, and subscribes two callback pairs to the same accept command. The runnable and all four
 * callbacks share one CompletableDeferred job.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

internal class AcceptRequestClickListener(private val holder: FriendRequestCreatedNotification, private val view: View): View.OnClickListener {
    override fun onClick(v: View?) {
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false
        SupercellId.sharedServices.analytics.trackEvent("Friend Request Received Notification", "click", "Accept")
        holder.accepting = true

        val holderRef = WeakReference(holder)
        // The job is created with no parent job, so it is not tied to the lifetime of any
        // enclosing coroutine.
        val job = CompletableDeferred<Boolean>(parent = null)
        holder.view?.postDelayed(DelayedAcceptRunnable(job, holderRef), 1000)

        val friendRequest = holder.friendRequest
        val acceptCommand = SupercellId.sharedServices.friends.acceptFriendRequest(friendRequest.scid)
        acceptCommand.subscribeUiWith(holder, AcceptSuccessCallback(job), AcceptFailCallback(job))
        acceptCommand.subscribeUiWith(
                owner = holder.dialog.activity,
                onSuccess = SuccessCallback(job, friendRequest),
                onFail = ErrorCallback(job, friendRequest)
        )
    }
}
