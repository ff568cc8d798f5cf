/*
 * Turns a null decode result into an exception saying "Invalid bitmap stream".
 */
package com.sellerex.id.util

import android.graphics.Bitmap

internal object BitmapNonNullCheck : (Bitmap?) -> Bitmap {
    override fun invoke(it: Bitmap?): Bitmap = it ?: throw Exception("Invalid bitmap stream")
}
