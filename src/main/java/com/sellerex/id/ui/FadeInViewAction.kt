/*
 * Deferred action that fades the captured view to full opacity over 300 ms with the standard
 * interpolator.
 */
package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.animation.Interpolators

class FadeInViewAction(private val view: View, private val fragment: RegionSelectionFragment) : Function0<Unit> {

    override fun invoke() {
        // The fragment may no longer be added when this runs; in that case the view is left
        // untouched.
        if (this.fragment.isAdded) {
            this.view
                .animate()
                .setDuration(300L)
                .setInterpolator(Interpolators.standard())
                .alpha(1.0f)
                .start()
        }
    }
}
