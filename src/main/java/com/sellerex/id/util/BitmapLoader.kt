/*
 * Serves bitmaps through a SoftCache whose loader, UrlToBitmapFunction, calls back into
 * fetchStream. Each fetch runs as its own GlobalScope coroutine on the IO dispatcher, so any
 * failure, including a non-HTTPS URL failing the connection cast, surfaces only when the Deferred
 * is awaited.
 */
package com.sellerex.id.util

import android.graphics.Bitmap
import android.net.TrafficStats
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal object BitmapLoader {

    /**
     * Generic connection stream fetch.
     */
    @JvmStatic
    fun <T> fetchStream(url: String, useCache: Boolean, consume: (InputStream) -> T): Deferred<T> =
            GlobalScope.async(Dispatchers.IO) {
                // Sets the socket tag on the IO worker thread itself, before the connection is
                // opened, so TrafficStats attributes this traffic to the tag.
                TrafficStats.setThreadStatsTag(10000)
                (URL(url).openConnection() as HttpsURLConnection).apply { this.useCaches = useCache }
                        .inputStream.use(consume) //calls .close()
            }

    /**
     * Bitmap cache
     */
    private val bitmapCache = SoftCache(UrlToBitmapFunction)

    @JvmStatic
    fun loadBitmap(url: String): Deferred<Bitmap> = bitmapCache[url]

    @JvmStatic
    fun clearCache() {
        bitmapCache.cache.clear()
    }
}
