/*
 * Requests a new layout of the view animator when its animator ends, which for Android animators
 * also happens after a cancel.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ViewAnimatorEndListener(private val viewAnimator: ViewAnimator) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        viewAnimator.requestLayout()
    }
}
