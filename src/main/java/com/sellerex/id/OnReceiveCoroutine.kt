/*
 * After a one-second delay, fires the receiver's sender, swallows any exception from it, then
 * completes the receiver's deferred with an empty string.
 */
package com.sellerex.id

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.OnReceiveCoroutine(outer: SharedDataResultReceiver) {
    delay(1000)
    try {
        outer.sender.send()
    } catch (e: Exception) {
    }

    outer.deferred.complete("")
}
