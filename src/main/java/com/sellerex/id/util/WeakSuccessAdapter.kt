package com.sellerex.id.util

import java.lang.ref.WeakReference

/**
 * Passes a value to the handler only while the receiver is still reachable
 */
class WeakSuccessAdapter<T : Any>(private val receiver: WeakReference<T>, private val handler: (T, Any?) -> Unit) : (Any?) -> Unit {
	override operator fun invoke(it: Any?) {
		// Once the receiver is collected, the value is silently dropped.
		receiver.get()?.run {
			handler(this, it)
		}
	}
}
