package com.sellerex.id.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * Update static DensityValues and make them accessible (see [DensityValues.density]).
 */
object DensityUpdater {
    fun updateDensity(resources: Resources) {
        // Pixels per 1 dp. For example, 3.0 on a 480 dpi screen, since 480 / 160 = 3.
        DensityValues.density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1.0f,
            resources.displayMetrics
        )
    }
}
