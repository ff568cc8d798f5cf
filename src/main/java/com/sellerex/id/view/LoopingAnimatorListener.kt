/*
 * Restarts the pulse animator set each time the watched animation ends, so the pulse loops only
 * while the progress bar stays active and nothing has been cancelled.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorSet

class LoopingAnimatorListener internal constructor(
    private val pulseSet: AnimatorSet,
    private val progressBar: ProgressBar,
    private val frames: List<*>
) : Animator.AnimatorListener {

    private var cancelled = false

    override fun onAnimationStart(animation: Animator?) {}

    override fun onAnimationEnd(animation: Animator?) {
        if (progressBar.active && !cancelled) {
            pulseSet.start()
        }
    }

    /**
     * Android calls onAnimationEnd right after a cancel, so this flag must be set first to keep
     * that end from restarting the pulse; nothing resets it.
     */
    override fun onAnimationCancel(animator: Animator?) {
        cancelled = true
    }

    override fun onAnimationRepeat(animation: Animator?) {}

}
