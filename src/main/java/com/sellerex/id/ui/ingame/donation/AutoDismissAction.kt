/*
 * Touch-dismiss callback: runs the item's onDismiss hook, then removes the item from the dialog.
 */
package com.sellerex.id.ui.ingame.donation

internal class AutoDismissAction(
    private val dialog: NotificationDialog,
    private val item: NotificationDialog.NotificationItem
) : () -> Unit {
  override fun invoke() {
    item.onDismiss()
    dialog.removeNotification(item)
  }
}
