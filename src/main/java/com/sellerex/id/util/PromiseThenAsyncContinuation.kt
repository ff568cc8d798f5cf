/*
 * Awaits this deferred, feeds its value to block, then awaits block's deferred.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred

internal suspend infix fun <T, R> Deferred<T>.thenAsyncContinuation(block: (T) -> Deferred<R>) : R = block(await()).await()
