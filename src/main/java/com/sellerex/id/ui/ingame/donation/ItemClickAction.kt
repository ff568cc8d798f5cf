/*
 * Tap callback that forwards a tap on the card to the item's onTap.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View

internal class ItemClickAction(private val item: NotificationDialog.NotificationItem) : (View) -> Unit {

  override fun invoke(view: View) {
    item.onTap()
  }
}
