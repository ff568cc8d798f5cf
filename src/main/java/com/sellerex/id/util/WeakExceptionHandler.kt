package com.sellerex.id.util

import java.lang.ref.WeakReference

/**
 * Passes an exception to the handler only while the receiver is still reachable
 */
class WeakExceptionHandler<T : Any>(private val receiver: WeakReference<T>, private val handler: (T, Exception) -> Unit) : (Exception) -> Unit {
	override fun invoke(it: Exception) {
		// Once the receiver is collected, the exception is dropped without any report.
		receiver.get()?.run {
			handler(this, it)
		}
	}
}
