/*
 * Head heights in pixels: 64 and 150 dp scaled by the density, recomputed on each read.
 */
package com.sellerex.id.ui

import com.sellerex.id.util.DensityValues

internal object SizeDp {
    @JvmStatic
    val smallHeadHeight get() = 64 * DensityValues.density
    @JvmStatic
    val largeHeadHeight get() = 150 * DensityValues.density
}
