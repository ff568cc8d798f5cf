/*
 * Callback that, when given true, places one notification in the shared NotificationDialog. It
 * reuses the dialog held by the controller or creates a new one, skips notifications already
 * visible or pending, and parks extras in pending once the visible limit is reached.
 */
package com.sellerex.id.util

import android.app.Activity
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import com.sellerex.id.ui.ingame.donation.ItemClickAction
import com.sellerex.id.ui.ingame.donation.ManualDismissAction
import com.sellerex.id.ui.ingame.donation.EntranceAnimation
import com.sellerex.id.ui.ingame.donation.NotificationDialog
import com.sellerex.id.ui.ingame.donation.TapListener

internal class ShowNotificationAction(
    val controller: NotificationController,
    val activity: Activity,
    val notification: IdNotification.VisibleNotification
) : (Boolean) -> Unit {
    /**
     * Given false it does nothing, leaving the queue untouched.
     */
    override fun invoke(show: Boolean) {
        if (show) {
            // Thrown while the controller is not resumed. QueuedNotificationErrorHandler keeps the
            // notification queued for this error.
            if (!controller.isResumed) {
                throw NotificationsNoMoreAllowedError()
            }

            SupercellId.preload()

            // The weak reference may have been cleared by dismissal or garbage collection; in
            // either case a new dialog is created and shown.
            val dialog = controller.dialogRef?.get() ?: CreateDialogAction(
                this
            ).invoke()

            val notifications = dialog.items

            // Matching uses equals on the notification, so an identical one is not added twice.
            if (notifications.find { it.notification == notification } == null &&
                !dialog.pending.contains(notification)) {
                val newIndex = notifications.size
                // The item count is the index the new item would take, so it goes to pending once
                // the count reaches maxVisibleNotifications.
                if (newIndex >= NotificationDialog.maxVisibleNotifications) {
                    // too many visible at once, keep it pending
                    dialog.pending += notification
                } else {
                    if (notifications.size > 0) {
                        dialog.addNotification(notification)
                    } else {
                        // The first item is built here rather than by addNotification: its view is
                        // inserted at index 0 of the root, bound and given tap handling, and it
                        // stays at alpha 0 until EntranceAnimation runs after layout.
                        val item = with(dialog) { notification.createNotificationView() }
                        notifications += item
                        dialog.updateIndices()

                        val realInflater = dialog.inflater
                        val itemView = item.createView(realInflater, dialog.findViewById<FrameLayout>(R.id.root))
                        dialog.findViewById<FrameLayout>(R.id.root).addView(itemView, 0)
                        item.bindView(itemView)

                        item.touchListener = TapListener(
                            itemView,
                            ManualDismissAction(dialog, item),
                            ItemClickAction(item)
                        )

                        itemView.alpha = 0.0f
                        itemView.whenLaidOut(EntranceAnimation(itemView, item, itemView))
                    }
                }
            } else {
                dialog.javaClass.simpleName
                "Already showing identical notification: $notification"
            }
        }
    }
}
