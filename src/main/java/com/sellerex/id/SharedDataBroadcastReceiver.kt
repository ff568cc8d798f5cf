/*
 * Answers another app's request for a stored preference value. The request carries a PendingIntent
 * named sender and a key. If the sender's creator package has a known signature that checks out,
 * the value for that key is sent back through the PendingIntent as the "result" extra. When the
 * check fails or no value is stored, the PendingIntent is fired with no data.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.sellerex.id.util.PreferenceStores

class SharedDataBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val sender = intent.getParcelableExtra<PendingIntent>("sender")
            sender?.let {
                val key = intent.getStringExtra("key")
                val message = "handle $it $key"
                // creatorPackage exists only from API 17, so older devices always get the empty
                // reply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    val packageName = it.creatorPackage
                    packageName?.let {
                        val name = packageName
                        val signature = SharedDataClient.getSignatureMap()[name]
                        val valid = signature != null
                                && SharedDataClient.isSignatureValid(context, name, signature)
                        if (valid && key != null) {
                            PreferenceStores.get(context).preferenceStore?.get(key)?.let {
                                val reply = Intent()
                                reply.putExtra("result", it)
                                sender.send(context, 0, reply)
                                // Returning here skips the empty send below, so the requester gets
                                // one reply, not two.
                                return
                            }
                        }
                    }
                }
                sender.send()
            }
        } catch (e: Exception) { }
    }
}
