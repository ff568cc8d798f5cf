/*
 * Removes the item from its dialog once the fade-out started by fadeOut ends, without calling the
 * item's onDismiss hook.
 */
package com.sellerex.id.ui.ingame.donation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DismissAnimatorListener internal constructor(
    private val dialog: NotificationDialog,
    private val item: NotificationDialog.NotificationItem
) : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator?) {
    dialog.removeNotification(item)
  }
}
