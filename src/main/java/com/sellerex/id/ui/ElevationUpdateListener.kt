/*
 * Lowers a view's elevation from 8 down to 0 as the animator's fraction rises from 0 to 1.
 */
package com.sellerex.id.ui

import android.animation.ValueAnimator
import android.view.View

internal class ElevationUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        view.elevation = (1f - animator.animatedFraction) * 8f
    }
}
