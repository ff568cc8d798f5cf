/*
 * Removes the key's entry from DeferredStringCache and is passed to always at the end of
 * requestSharedData.
 */
package com.sellerex.id

class SharedDataKeyAction(private val key: String) : () -> Unit {
    override fun invoke() {
        DeferredStringCache.remove(key)
    }
}
