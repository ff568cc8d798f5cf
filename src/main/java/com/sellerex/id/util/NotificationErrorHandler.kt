/*
 * Failure handler for a directly scheduled show: only NotificationsNoMoreAllowedError re-adds the
 * notification to the controller's queue, and other errors are ignored.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdNotification

internal class NotificationErrorHandler(private val thisRef: NotificationController, private val notification: IdNotification.VisibleNotification) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        when (error) {
            is NotificationsNoMoreAllowedError -> thisRef.queue.add(notification)
        }
    }
}
