package com.sellerex.id.view

import android.animation.ValueAnimator

/**
 * Updates the [ProgressBarIcon] on every update of its animation.
 */
internal class ProgressBarIconUpdateListener(private val icon: ProgressBarIcon) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Called on every animation frame. The animator argument is not used, so null is fine.
     */
    override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
        icon.update()
    }
}
