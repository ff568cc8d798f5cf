package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Suspends for the given number of milliseconds
 */
class OfDelayCoroutine(private val scope: CoroutineScope, private val delayMillis: Long) {
	suspend operator fun invoke() {
		// Zero or negative returns at once; cancellation interrupts the wait.
		delay(delayMillis)
	}
}
