package com.sellerex.id.util

object DensityValues {
    /**
     * pixels per dp, set by [DensityUpdater.updateDensity]
     */
    var density = 0f
}
