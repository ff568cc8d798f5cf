package com.sellerex.id.util

import kotlinx.coroutines.Deferred

/**
   * Awaits all promises in order and returns their results.
   *
   * If any of promises fails, this also fails.
   */
suspend fun promiseAllIterableSuspend(promises: Collection<Deferred<Any?>>): List<Any?> {
    val result = ArrayList<Any?>(promises.count())
    // Same as promiseAllSuspend; an empty collection gives an empty list.
    promises.forEach {
        result += it.await()
    }

    return result
}
