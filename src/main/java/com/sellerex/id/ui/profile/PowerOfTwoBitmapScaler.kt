package com.sellerex.id.ui.profile

import android.graphics.Bitmap

/**
 * Scales a bitmap to a square whose side is the largest power of two
 * that is not greater than the bitmap's width.
 * @param bitmap The bitmap to be scaled
 */
internal class PowerOfTwoBitmapScaler(
    private val bitmap: Bitmap
) : () -> Bitmap {

    override fun invoke(): Bitmap =
            scaleBitmapToPowerOfTwo()

    private fun scaleBitmapToPowerOfTwo(): Bitmap {
        // Keeps only the highest set bit of the width, so a width of 300 gives 256. The height is
        // ignored.
        val size = Integer.highestOneBit(bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }
}
