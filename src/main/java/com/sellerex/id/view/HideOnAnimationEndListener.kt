/*
 * Sets the view to GONE when its animation ends, unless it was cancelled first; the cancel is
 * remembered, so after one this listener never hides the view.
 */
package com.sellerex.id.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideOnAnimationEndListener(private val child: View) : AnimatorListenerAdapter() {
    private var cancelled = false
    override fun onAnimationEnd(animation: Animator) { if (!cancelled) child.visibility = View.GONE }
    override fun onAnimationCancel(animation: Animator) { cancelled = true }
}
