/*
 * Deferred call passing a held value to its callback, tagged CACHE.
 */
package com.sellerex.id.ui.binding

internal class CacheEntryCallback<T : Any>(
  private val callback: (T, AssetLocation) -> Unit,
  private val value: T
) : () -> Unit {

  override fun invoke() {
    callback(value, AssetLocation.CACHE)
  }

}
