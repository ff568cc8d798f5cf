package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the given block and returns its result
 */
class TaskCoroutine(private val block: () -> Any?, private val scope: CoroutineScope) {
	suspend operator fun invoke(): Any? {
		// Runs synchronously without suspending; an exception from the block propagates.
		return block()
	}
}
