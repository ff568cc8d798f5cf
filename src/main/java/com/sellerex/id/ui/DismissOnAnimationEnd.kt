/*
 * Animator listener that dismisses the region selection dialog fragment once its animation ends,
 * using dismissAllowingStateLoss so dismissal still proceeds if the state was already saved.
 */
package com.sellerex.id.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DismissOnAnimationEnd(private val fragment: RegionSelectionFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        this.fragment.dismissAllowingStateLoss()
    }
}
