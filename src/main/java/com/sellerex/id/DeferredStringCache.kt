/*
 * Keeps one shared CompletableDeferred for each key and app pair, so every caller waiting on the
 * same string awaits the same result. getDeferred creates entries on demand, complete fills in a
 * value if the entry still exists, and remove drops every app entry under a key.
 */
package com.sellerex.id

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred

object DeferredStringCache {
    private val deferredCache = ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>>()

    @JvmStatic
    @Synchronized
    fun getDeferred(key: String, app: String): CompletableDeferred<String> {
        var map = deferredCache.get(key)
        if (map == null) {
            map = ConcurrentHashMap()
            deferredCache.put(key, map)
        }
        // Deferreds are held through soft references, so under memory pressure one may be
        // collected and a later call creates a fresh, uncompleted one.
        var originalDeferred = map.get(app)?.get()
        if (originalDeferred == null) {
            originalDeferred = CompletableDeferred()
            map.put(app, SoftReference(originalDeferred))
        }
        return originalDeferred
    }

    @JvmStatic
    fun complete(key: String, app: String, value: String) {
        // Does nothing when no deferred exists for the pair, so a value that arrives before
        // getDeferred is lost.
        deferredCache[key]?.get(app)?.get()?.complete(value)
    }

    @JvmStatic
    fun remove(key: String) {
        deferredCache.remove(key)?.clear()
    }
}
