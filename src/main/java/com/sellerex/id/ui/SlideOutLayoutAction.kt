/*
 * Deferred action that slides the layout out by its own width toward the end side over 150 ms,
 * mirroring the slide in.
 */
package com.sellerex.id.ui

import androidx.core.view.ViewCompat
import android.widget.LinearLayout
import com.sellerex.id.animation.Interpolators

class SlideOutLayoutAction(private val layout: LinearLayout, private val fragment: RegionSelectionFragment) : Function0<Unit> {

    override fun invoke() {
        // Skipped when the fragment is no longer added.
        if (this.fragment.isAdded) {
            this.layout
                .animate()
                .setDuration(150L)
                .setInterpolator(Interpolators.standard())
                .translationX(
                    if (ViewCompat.getLayoutDirection(this.layout) == ViewCompat.LAYOUT_DIRECTION_RTL)
                        -layout.width.toFloat()
                    else
                        layout.width.toFloat()
                )
                .start()
        }
    }
}
