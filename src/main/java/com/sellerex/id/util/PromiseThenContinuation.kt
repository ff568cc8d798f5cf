/*
 * Awaits this deferred and returns block applied to its value.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred

internal suspend infix fun <T, R> Deferred<T>.thenContinuation(block: (T) -> R) : R = block(await())
