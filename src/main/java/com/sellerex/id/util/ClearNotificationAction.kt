/*
 * Success callback that removes its notification from the controller's queue, then asks the
 * controller to show the next queued one.
 */
package com.sellerex.id.util

import android.app.Activity
import com.sellerex.id.model.IdNotification

internal class ClearNotificationAction(
    private val notification: IdNotification.VisibleNotification,
    private val owner: NotificationController,
    private val activity: Activity
) : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        owner.queue.remove(notification)
        owner.showNextNotification(activity)
    }
}
