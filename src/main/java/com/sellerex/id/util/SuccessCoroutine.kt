/*
 * Awaits the deferred and passes its value to the success handler; any exception, including one
 * the handler throws, is swallowed.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class SuccessCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val onSuccess: (Any?) -> Unit) {
	suspend operator fun invoke() {
		try {
			val result = deferred.await()
			onSuccess(result)
		} catch (e: Exception) {}
	}
}
