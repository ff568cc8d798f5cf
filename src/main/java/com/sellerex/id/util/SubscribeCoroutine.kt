package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Passes the deferred's value to the success handler or its exception to the fail handler,
 * then always runs the optional after handler
 */
class SubscribeCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val onSuccess: (Any?) -> Unit, private val onAfter: (() -> Unit)?, private val onFail: (Exception) -> Unit) {
	suspend operator fun invoke() {
		try {
			// An exception thrown by the success handler also reaches the fail handler.
			onSuccess(deferred.await())
		} catch (e: Exception) {
			onFail(e)
		} finally {
			// Runs even when onFail throws.
			onAfter?.let {
				it.invoke()
			}
		}
	}
}
