/*
 * Same clearing as ClearLocalCacheAction, with the analytics service cleared between the two cache
 * clears.
 */
package com.sellerex.id

import com.sellerex.id.util.BitmapLoader

object ClearStateAction : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.localization.cache.cache.clear()
        SupercellId.sharedServices.analytics.clear()
        BitmapLoader.clearCache()
    }
}
