package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Awaits the deferred and passes an exception it throws to the fail handler
 */
class PromiseFailUiCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val onFail: (Exception) -> Unit) {
	suspend operator fun invoke() {
		try {
			// The value is discarded; cancellation also throws here and reaches the handler.
			deferred.await()
		} catch (e: Exception) {
			onFail(e)
		}
	}
}
