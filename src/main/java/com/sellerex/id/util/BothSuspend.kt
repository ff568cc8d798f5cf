/*
 * Awaits two deferred values and returns both results as one pair.
 */
package com.sellerex.id.util

import kotlinx.coroutines.Deferred

suspend fun <A, B> bothSuspend(first: Deferred<A>, second: Deferred<B>): Pair<A, B> {
    // The first is awaited before the second, and a failure in either is thrown to the caller.
    return first.await() to second.await()
}
