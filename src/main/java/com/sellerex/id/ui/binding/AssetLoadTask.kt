/*
 * Looks up an asset first under the optional localized cacheKey and then under storageKey. Each
 * time it checks owner's memory cache before readAsset, and stores any read result with
 * putIfAbsent. Hits are posted through MainThreadRunner to the loader, tagged PERSISTENT_STORAGE.
 */
package com.sellerex.id.ui.binding

import com.sellerex.id.util.MainThreadRunner

internal class AssetLoadTask<T : Any>(
  private val owner: AssetCache<T>,
  private val cacheKey: String?,
  val loader: (T, AssetLocation) -> Unit,
  private val storageKey: String,
  private val onMissing: ((AssetLocation) -> Unit)?
) : () -> Unit {

  override fun invoke() {
    var asset: T? = null

    if (cacheKey != null) {
      asset = owner.cache[cacheKey]
      if (asset == null) {
        asset = owner.readAsset(cacheKey)
        if (asset != null) {
          owner.cache.putIfAbsent(cacheKey, asset)
        }
      }
    }

    if (asset != null) {
      MainThreadRunner.post(PersistentHitCallback(this, asset))
    } else {
      asset = owner.cache[storageKey]

      if (asset == null) {
        asset = owner.readAsset(storageKey)
        if (asset != null) {
          owner.cache.putIfAbsent(storageKey, asset)
        }
      }

      if (asset != null) {
        MainThreadRunner.post(PersistentStoreCallback(this, asset))
        // A fallback hit still hands the loader to addReceiver with both keys when a localized key
        // was asked for.
        if (cacheKey != null) {
          owner.addReceiver(cacheKey, storageKey, loader)
        }
      } else {
        // onMissing runs on the calling thread, not through MainThreadRunner.
        onMissing?.let { it(AssetLocation.PERSISTENT_STORAGE) }
        owner.addReceiver(cacheKey, storageKey, loader)
      }
    }
  }

}
