/*
 * Places an indicator view on a ConstraintLayout circle around its companion view, with the radius
 * set to half the companion's width. Both methods change the layout params and request a relayout
 * only when that radius differs from the current one.
 */
package com.sellerex.id.util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

internal object IndicatorLayout {

    @JvmStatic
    fun updateIndicator(indicator: View, companion: View) {
        // Takes the companion's width in dp, divides it by 3.3 and keeps the result within 14 to
        // 24 dp. For example, 330 px at density 2 gives 50, which is clamped to 24 dp, or 48 px.
        val indicatorSize = (companion.width / (1 * DensityValues.density) / 3.3f).coerceIn(14.0f, 24.0f)

        val rawWidth = indicatorSize * DensityValues.density
        val center = companion.width / 2
        val lp = indicator.layoutParams as? ConstraintLayout.LayoutParams
        if (lp?.circleRadius != center) {
            lp?.width = rawWidth.roundToInt()
            lp?.height = rawWidth.roundToInt()
            lp?.circleRadius = center
            indicator.layoutParams = lp
            indicator.parent.requestLayout()
        }
    }

    @JvmStatic
    fun centerIndicator(indicator: View, companion: View) {
        val center = companion.width / 2
        val lp = indicator.layoutParams as? ConstraintLayout.LayoutParams
        if (lp?.circleRadius != center) {
            lp?.circleRadius = center
            indicator.layoutParams = lp
            indicator.parent.requestLayout()
        }
    }
}
