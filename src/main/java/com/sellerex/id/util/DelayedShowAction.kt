/*
 * Wraps NotificationController.shouldShow as a function taking Unit, so scheduleShow can chain the
 * visibility check after its wait.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdNotification
import kotlinx.coroutines.Deferred

internal class DelayedShowAction(val thisRef: NotificationController, val notification: IdNotification.VisibleNotification) : (Unit) -> Deferred<Boolean> {

    override fun invoke(it: Unit): Deferred<Boolean> {
        return thisRef.shouldShow(notification)
    }
}
