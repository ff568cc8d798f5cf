package com.sellerex.id.ui.ingame.donation

import java.lang.ref.WeakReference

/**
 * Does nothing if the donation card has already been collected; otherwise it fades it out.
 */
internal class ItemDismissRunnable(private val reference: WeakReference<DonationReceivedNotification>) : Runnable {
    override fun run() {
        reference.get()?.let { it.dialog.fadeOut(it) }
    }
}
