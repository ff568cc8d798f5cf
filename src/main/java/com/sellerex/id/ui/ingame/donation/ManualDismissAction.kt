/*
 * Calls the item's onDismiss hook, then removes the item from its dialog at once, without
 * animation.
 */
package com.sellerex.id.ui.ingame.donation

class ManualDismissAction(
    private val dialog: NotificationDialog,
    private val item: NotificationDialog.NotificationItem
) : () -> Unit {
  override fun invoke() {
    item.onDismiss()
    dialog.removeNotification(item)
  }
}
