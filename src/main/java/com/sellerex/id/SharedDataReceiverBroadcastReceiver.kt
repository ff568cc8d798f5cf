package com.sellerex.id

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Gets a sibling app's answer to requestSharedData: the data URI names the app (authority) and the
 * key (query); the value is the "result" extra.
 */
class SharedDataReceiverBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = intent.data?.authority ?: return
        val key = intent.data?.query ?: return
        DeferredStringCache.complete(key, app, intent.getStringExtra("result") ?: "")
    }
}
