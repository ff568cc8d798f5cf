/*
 * Calls the icon's update on each frame of the animator it listens to.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator

internal class ProgressBarIconUpdateListener3(private val icon: ProgressBarIcon) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        icon.update()
    }

}
