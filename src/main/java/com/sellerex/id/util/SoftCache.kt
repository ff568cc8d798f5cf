package com.sellerex.id.util

import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred

/*
 * Cache that holds fetched values only through soft references,
 * so they can be garbage collected under memory pressure and fetched again.
 */
internal class SoftCache<T>(private val fetcher: (String) -> Deferred<T>) {
    @JvmField
    val cache = ConcurrentHashMap<String, SoftReference<Deferred<T>>>()

    operator fun get(key: String): Deferred<T> {
        // The referent may have been collected, in which case the value is fetched again.
        val cachedItem = cache[key]?.get()
        if (cachedItem != null) {
            return cachedItem
        }

        // Concurrent misses may each fetch; the last stored reference wins.
        return fetcher(key)
            .also { cache[key] = SoftReference(it) }
    }

    /**
     * Like get, but a finished load is fetched anew (a running one is still shared): a load's own
     * handler may empty the cache before get has stored that load.
     */
    fun getRunningOrFetch(key: String): Deferred<T> {
        if (cache[key]?.get()?.isCompleted == true) cache.remove(key)
        return get(key)
    }
}
