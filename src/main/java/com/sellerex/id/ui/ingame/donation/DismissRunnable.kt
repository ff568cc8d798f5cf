/*
 * When run, fades the notification out of its dialog, provided the holder has not been garbage
 * collected.
 */
package com.sellerex.id.ui.ingame.donation

import java.lang.ref.WeakReference

internal class DismissRunnable(private val reference: WeakReference<FriendRequestCreatedNotification>): Runnable {
    override fun run() {
        reference.get()?.let { it.dialog.fadeOut(it) }
    }
}
