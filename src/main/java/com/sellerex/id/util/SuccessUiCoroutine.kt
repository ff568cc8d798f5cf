package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Passes the deferred's value to the success handler and ignores exceptions
 */
class SuccessUiCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val onSuccess: (Any?) -> Unit) {
	suspend operator fun invoke() {
		try {
			val result = deferred.await()
			// A handler exception, or cancellation during the await, is silently swallowed.
			onSuccess(result)
		} catch (e: Exception) {}
	}
}
