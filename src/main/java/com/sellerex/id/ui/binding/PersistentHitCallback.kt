/*
 * Delivers a value to the task's loader, tagged PERSISTENT_STORAGE, when invoked.
 */
package com.sellerex.id.ui.binding

internal class PersistentHitCallback<T : Any>(
  private val task: AssetLoadTask<T>,

  private val value: T
) : () -> Unit {

  override fun invoke() {
    task.loader(value, AssetLocation.PERSISTENT_STORAGE)
  }

}
