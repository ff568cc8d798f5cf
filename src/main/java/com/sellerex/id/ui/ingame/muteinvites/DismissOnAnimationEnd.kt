/*
 * Dismisses the mute invites dialog when the animation it listens to ends, which completes the
 * fade-out that fadeOut starts.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DismissOnAnimationEnd internal constructor(private val dialog: MuteInvitesDialog) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        dialog.dismiss()
    }
}
