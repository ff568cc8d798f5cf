/*
 * Android density buckets with their folder names and nominal dpi, declared in ascending order.
 */
package com.sellerex.id.ui.binding

internal enum class ScreenDensity private constructor(val directoryName: String, val densityDpi: Int) {
  LDPI("ldpi", 120),
  MDPI("mdpi", 160),
  HDPI("hdpi", 240),
  XHDPI("xhdpi", 320),
  XXHDPI("xxhdpi", 480),
  XXXHDPI("xxxhdpi", 640);

  companion object {
    /**
     * Rounds up: 200 dpi gives HDPI, and anything above 640 gives XXXHDPI.
     */
    fun fromDensityDpi(densityDpi: Int): ScreenDensity {
      for (density in values()) {
        if (density.densityDpi >= densityDpi) {
          return density
        }
      }
      return XXXHDPI
    }
  }
}
