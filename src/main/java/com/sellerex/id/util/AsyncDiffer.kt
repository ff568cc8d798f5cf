package com.sellerex.id.util

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Delivers on the main thread the result or error of the promise submitted last; a promise that a
 * later submit replaced is dropped when it completes.
 */
class AsyncDiffer<T>(private val handleResult: (T) -> Unit, private val handleError: (Exception) -> Unit) {
    @Volatile
    private var latest: Deferred<T>? = null
    @Volatile
    private var debounceCount = 0

    fun submit(promise: Deferred<T>) {
        latest = promise
        promise.subscribe({ result ->
            MainThreadRunner.run { if (latest === promise) handleResult(result) }
        }, { error ->
            MainThreadRunner.run { if (latest === promise) handleError(error) }
        }, null)
    }

    /**
     * Runs the action once no other debounce call came within the given time, and delivers its
     * result as submit does; an action replaced within that time never runs.
     */
    fun debounce(millis: Long, action: () -> Deferred<T>) {
        val count = ++debounceCount
        submit(delay(millis).thenAsync {
            if (count == debounceCount) action() else CompletableDeferred<T>().apply { cancel() }
        })
    }
}
