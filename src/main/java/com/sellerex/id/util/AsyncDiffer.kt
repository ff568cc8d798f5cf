package com.sellerex.id.util

import kotlinx.coroutines.Deferred

/**
 * Delivers on the main thread the result or error of the promise submitted last; a promise that a
 * later submit replaced is dropped when it completes.
 */
class AsyncDiffer<T>(private val handleResult: (T) -> Unit, private val handleError: (Exception) -> Unit) {
    @Volatile
    private var latest: Deferred<T>? = null

    fun submit(promise: Deferred<T>) {
        latest = promise
        promise.subscribe({ result ->
            MainThreadRunner.run { if (latest === promise) handleResult(result) }
        }, { error ->
            MainThreadRunner.run { if (latest === promise) handleError(error) }
        }, null)
    }
}
