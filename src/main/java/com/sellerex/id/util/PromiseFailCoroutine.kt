/*
 * Awaits the deferred, drops its value, and passes any exception it throws to the fail handler.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class PromiseFailCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val onFail: (Exception) -> Unit) {
	suspend operator fun invoke() {
		try {
			deferred.await()
		} catch (e: Exception) {
			onFail(e)
		}
	}
}
