package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Finishes the window once the panel and the dimmer have left the screen.
 */
internal class PanelExitListener(
        private val exitAnimator: PanelExitAnimator,
        private val panelAnimator: Animator,
        private val dimmerAnimator: Animator
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        exitAnimator.activity.finish()
    }
}
