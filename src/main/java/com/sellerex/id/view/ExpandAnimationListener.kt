/*
 * Passes each frame's animated value to the layout's applyAnimation; the value must be a Float, or
 * the cast throws.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

private class ExpandAnimationListener(private val layout: ExpandableFrameLayout, private val targetHeight: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val fraction = animator.animatedValue as Float
        layout.applyAnimation(fraction)
    }
}
