/*
 * Feeds each animation frame's value into an ArcDrawable as its progress, then asks it to redraw.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator

internal class ArcUpdateListener(private val drawable: ArcDrawable) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // A non-Float animated value falls back to 1, which draws the full ring.
        ArcDrawable.setProgress(drawable, animator.animatedValue as? Float ?: 1f)
        drawable.invalidateSelf()
    }
}
