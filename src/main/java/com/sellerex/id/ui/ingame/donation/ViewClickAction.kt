/*
 * Forwards a click on the given view to the item's onTap hook.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View

class ViewClickAction(private val item: NotificationDialog.NotificationItem) : (View) -> Unit {

  override fun invoke(v: View) {
    item.onTap()
  }
}
