package com.sellerex.id.ui.ingame.donation

import android.view.View

internal class DelayedReveal(
  internal val view: View, internal val dialog: NotificationDialog,
  internal val item: NotificationDialog.NotificationItem,
  internal val anchor: View,
) : () -> Unit {

  // Waits until at least 150 ms have passed since the dialog was created.
  override fun invoke() {
    // E.g. created 40 ms ago, the reveal waits 110 ms; at 150 ms or later it posts with no delay.
    view.postDelayed(RevealRunnable(this),
        maxOf(0L, 150L - (System.currentTimeMillis() - dialog.startTime)))
  }
}
