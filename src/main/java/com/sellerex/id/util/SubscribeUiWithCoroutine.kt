/*
 * Awaits the deferred, sends its value to the success handler or its exception to the error
 * handler, and last calls the after handler, each given the receiver first.
 */
package com.sellerex.id.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference

/**
 * Like [SubscribeCoroutine], but the handlers run only while the weakly held receiver is still reachable
 */
class SubscribeUiWithCoroutine(private val scope: CoroutineScope, private val deferred: Deferred<Any?>, private val receiver: WeakReference<Any>, private val onSuccess: ((Any, Any?) -> Unit)?, private val onAfter: ((Any) -> Unit)?, private val onError: ((Any, Exception) -> Unit)?) {
	suspend operator fun invoke() {
		try {
			deferred.await().apply {
				receiver.get()?.run {
					// Inside run, this is the receiver, so this@apply names the awaited value.
					onSuccess?.invoke(this, this@apply)
				}
			}
		} catch (e: Exception) {
			receiver.get()?.run {
				onError?.invoke(this, e)
			}
		} finally {
			receiver.get()?.run {
				onAfter?.invoke(this)
			}
		}
	}
}
