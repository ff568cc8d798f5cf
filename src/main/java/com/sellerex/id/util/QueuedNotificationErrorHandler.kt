package com.sellerex.id.util

import android.app.Activity
import com.sellerex.id.model.IdNotification

internal class QueuedNotificationErrorHandler(
    private val notification: IdNotification.VisibleNotification,
    private val owner: NotificationController,
    private val activity: Activity
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // A not-resumed error keeps the notification queued for a later retry. Any other error
        // drops it.
        if (error !is NotificationsNoMoreAllowedError) {
            owner.queue.remove(notification)
        }

        owner.showNextNotification(activity)
    }
}

/**
 * Thrown by ShowNotificationAction while the controller is not resumed, so the notification stays
 * queued until the game's activity is resumed again.
 */
class NotificationsNoMoreAllowedError : Exception()
