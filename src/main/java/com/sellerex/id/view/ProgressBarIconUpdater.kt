/*
 * Shows each frame's animated value in the icon's image view, and falls back to the placeholder
 * when the value is not a Drawable.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable

private class ProgressBarIconUpdater(private val placeholder: Drawable, private val icon: ProgressBarIcon) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        icon.imageView.setImageDrawable(animator.animatedValue as? Drawable ?: placeholder)
    }
}
