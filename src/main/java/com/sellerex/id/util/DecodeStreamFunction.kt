/*
 * Decodes a stream into a Bitmap, passing on null when BitmapFactory cannot decode the data.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

internal object DecodeStreamFunction : (InputStream) -> Bitmap? {
    override fun invoke(stream: InputStream): Bitmap? = BitmapFactory.decodeStream(stream)
}
