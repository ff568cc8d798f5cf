/*
 * Drives a CheckmarkDrawable frame by frame from one animated fraction, with a non-Float value
 * treated as 1.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator

internal class ProgressUpdateListener(
    private val drawable: CheckmarkDrawable,
    private val interpolator: DecelerateInterpolator
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val fraction = animator.animatedValue as? Float ?: 1f
        // The path follows the decelerated curve while alpha stays linear. With a default-factor
        // DecelerateInterpolator, fraction 0.5 gives path progress 1 - 0.5², which is 0.75,
        // against alpha 0.5.
        CheckmarkDrawable.setPathProgress(drawable, interpolator.getInterpolation(fraction))
        CheckmarkDrawable.setAlphaProgress(drawable, fraction)
        // Color is refreshed after both progress values change, then the frame is invalidated.
        CheckmarkDrawable.refreshColor(drawable)
        drawable.invalidateSelf()
    }
}
