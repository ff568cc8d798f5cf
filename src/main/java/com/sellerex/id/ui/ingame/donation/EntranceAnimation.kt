/*
 * Moves the view up by its own height, makes it opaque, then sets target as the item's view.
 */
package com.sellerex.id.ui.ingame.donation

import android.view.View

class EntranceAnimation(
    private val view: View,
    private val item: NotificationDialog.NotificationItem,
    private val target: View
) : () -> Unit {
  override fun invoke() {
    view.apply {
      translationY = -height.toFloat()
      alpha = 1f
    }
    item.view = target
  }
}
