/*
 * Dismisses the confirm dialog once the fade-out started by animateOut ends.
 */
package com.sellerex.id.ui.ingame.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class DismissAnimatorListener(private val dialog: ConfirmDialog) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        dialog.dismiss()
    }
}
