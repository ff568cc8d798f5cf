/*
 * Empties the localization cache's inner map, then the bitmap loader's cache.
 */
package com.sellerex.id

import com.sellerex.id.util.BitmapLoader

object ClearLocalCacheAction : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localization.cache.cache.clear()
        BitmapLoader.clearCache()
    }
}
