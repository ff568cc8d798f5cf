/*
 * Deferred action that slides the layout in from the end side over 300 ms.
 */
package com.sellerex.id.ui

import androidx.core.view.ViewCompat
import android.widget.LinearLayout
import com.sellerex.id.animation.Interpolators

class SlideInLayoutAction(private val layout: LinearLayout, private val fragment: RegionSelectionFragment) : Function0<Unit> {

    override fun invoke() {
        // Skipped when the fragment is no longer added, so a late run does not touch a detached
        // layout.
        if (this.fragment.isAdded) {
            // Starts one full width off screen: to the left in right-to-left layouts, to the right
            // otherwise.
            this.layout.translationX =
                if (ViewCompat.getLayoutDirection(this.layout) == ViewCompat.LAYOUT_DIRECTION_RTL)
                    -layout.width.toFloat()
                else
                    layout.width.toFloat()
            // Made opaque only after being moved off screen, so it does not appear at its resting
            // place before sliding in.
            this.layout.setAlpha(1.0f)
            this.layout
                .animate()
                .setDuration(300L)
                .setInterpolator(Interpolators.standard())
                .translationX(0.0f)
                .start()
        }
    }
}
