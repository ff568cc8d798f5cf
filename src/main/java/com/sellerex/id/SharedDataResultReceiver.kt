/*
 * Receives the reply to a shared-data request, completes the waiting deferred with its "result"
 * string, then passes itself to OnReceiveCoroutine inside a global coroutine.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SharedDataResultReceiver internal constructor(
    val key: String,
    val sender: PendingIntent,
    val deferred: CompletableDeferred<String>
): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        GlobalScope.launch {
            // A reply without a result leaves the deferred incomplete.
            intent.getStringExtra("result")?.let { deferred.complete(it) }
            OnReceiveCoroutine(this@SharedDataResultReceiver)
        }
    }
}
