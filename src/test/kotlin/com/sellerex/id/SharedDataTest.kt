/*
 * Checks that an ordered request broadcast for shared data, limited to the app's own package,
 * resolves to SharedDataBroadcastReceiver alone, and that the receiver answers by firing the
 * request's "sender" PendingIntent without a "result" extra. The test registers its own receiver
 * for the answer action and sends the request. It then idles the main looper so that both
 * broadcasts are delivered before it asserts.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedDataTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun siblingRequestFromAnUnlistedPackageFiresTheSenderWithoutAResult() {
        val request = Intent("com.sellerex.id.GetSharedData").setPackage(context.packageName)
        // setPackage limits the query to this package, so exactly one receiver in the manifest may
        // declare the action.
        assertEquals(listOf(SharedDataBroadcastReceiver::class.java.name),
            context.packageManager.queryBroadcastReceivers(request, 0).map { it.activityInfo.name })

        val answers = mutableListOf<Intent>()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answers += intent }
        }, IntentFilter("test.SharedDataAnswer"))
        // The answer broadcast goes to the test receiver registered just above, which records
        // every intent it gets.
        val sender = PendingIntent.getBroadcast(context, 1, Intent("test.SharedDataAnswer"), PendingIntent.FLAG_IMMUTABLE)
        context.sendOrderedBroadcast(request.putExtra("sender", sender).putExtra("key", "account"), null)
        // Delivery is queued on the main looper; without this idle, answers would still be empty
        // at the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, answers.size)
        // One answer arrived, so the sender was fired, but it carries no result for the "account"
        // key.
        assertFalse(answers[0].hasExtra("result"))
    }
}
