/*
 * Fetches the URL with HTTP caches enabled, decodes the stream, and passes the result to
 * BitmapNonNullCheck through then.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import kotlinx.coroutines.Deferred

internal object UrlToBitmapFunction : (String) -> Deferred<Bitmap> {
    override fun invoke(url: String): Deferred<Bitmap> = BitmapLoader.fetchStream(url, true, DecodeStreamFunction).then(BitmapNonNullCheck)
}
