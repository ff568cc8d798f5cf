package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Returns the deferred's value, or the mapper's value for an exception it throws
 */
class MapFailCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val mapper: (Exception) -> Any?) {
	suspend operator fun invoke(): Any? {
		return try {
			deferred.await()
		} catch (e: Exception) { 
			// Cancellation gets mapped too; an exception from the mapper itself propagates.
			mapper(e)
		}
	}
}
