package com.sellerex.id.util

import kotlinx.coroutines.Deferred

/**
 * Awaits all promises in order and returns their results.
 *
 * If any of promises fails, this also fails.
 */
suspend fun promiseAllSuspend(promises: Array<Deferred<Any?>>): List<Any?> {
    val result = ArrayList<Any?>(promises.size)
    // Promises already run concurrently; results keep input order. The first failure is thrown and
    // the rest are not cancelled.
    promises.forEach {
        result += it.await()
    }

    return result
}
