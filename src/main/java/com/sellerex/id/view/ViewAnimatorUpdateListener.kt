/*
 * Requests a new layout of the view animator on every animation frame.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

internal class ViewAnimatorUpdateListener(private val viewAnimator: ViewAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        viewAnimator.requestLayout()
    }
}
