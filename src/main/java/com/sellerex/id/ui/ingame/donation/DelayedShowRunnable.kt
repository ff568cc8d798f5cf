package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import android.os.Handler
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdNotification
import java.lang.ref.WeakReference

internal class DelayedShowRunnable(
        val activityRef: WeakReference<Activity>,
        val invite: IdNotification
) : Runnable {

    /**
     * Handler() binds to the calling thread's looper, so this must run on the UI thread.
     */
    override fun run() {
        // Wait for a fixed amount of time, then fetch the notification controller
        // and enqueue the notification. Skipped if the activity is gone by then.
        Handler().postDelayed({
            // Null once the activity has been collected, and then the notification is dropped.
            activityRef.get()?.let {
                val controller = SupercellId.sharedServices.notificationController
                controller.enqueue(it, invite)
            }
        }, 500)
    }
}
