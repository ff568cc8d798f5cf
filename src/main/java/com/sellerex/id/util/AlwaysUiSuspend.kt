package com.sellerex.id.util

import kotlinx.coroutines.Deferred

suspend fun alwaysUiSuspend(promise: Deferred<Any?>, onFinally: () -> Unit) {
    try {
        promise.await()

    } catch (e: Exception) {
        // ignore result to preserve 'always' contract

    } finally {
        // Runs on the caller's dispatcher, after success or any swallowed exception, cancellation
        // included.
        onFinally()
    }
}
