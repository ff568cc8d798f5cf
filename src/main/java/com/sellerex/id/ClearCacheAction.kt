/*
 * Wipes the on-disk asset cache and every in-memory localization state, publishes an empty
 * localization, saves the now-empty hashes and then starts a fresh asset fetch.
 */
package com.sellerex.id

import com.sellerex.id.ui.binding.AssetCache
import com.sellerex.id.ui.binding.Localization
import kotlinx.coroutines.CompletableDeferred

object ClearCacheAction : () -> Unit {
    override fun invoke() {
        val assetManager = SupercellId.sharedServices.localization
        // Nothing is reset when there is no cache directory.
        val cacheDirectory = AssetCache.getCacheDirectory(assetManager.appContext) ?: return
        cacheDirectory.deleteRecursively()
        assetManager.cache.cache.clear()

        val store = assetManager.localization
        store.current = null
        // An already completed deferred with empty maps is submitted, so update listeners receive
        // empty localization data at once.
        store.updates.submit(CompletableDeferred(Localization.Data(emptyMap(), emptyMap())))
        assetManager.localAssets.clear()
        assetManager.saveHashes()
        // RefreshLocalizationsAction is handed to the loader's fetch as its Boolean completion
        // callback.
        SupercellId.sharedServices.assetLoader.fetch(RefreshLocalizationsAction)
    }
}
