/*
 * Feeds each frame's animated value into a PolylineDrawable and repaints it.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator

internal class PolylineUpdateListener(private val drawable: PolylineDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // A non-Float animated value falls back to 1, which draws the full line.
        PolylineDrawable.setProgress(drawable, animator.animatedValue as? Float ?: 1f)
        drawable.invalidateSelf()
    }
}
