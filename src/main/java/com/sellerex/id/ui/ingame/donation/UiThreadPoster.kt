package com.sellerex.id.ui.ingame.donation

import android.app.Activity
import com.sellerex.id.model.IdNotification
import java.lang.ref.WeakReference

internal object UiThreadPoster {

    /**
     * Runs a [DelayedShowRunnable] on the UI thread. It waits 500ms on the UI thread and
     * only then enqueues the notification, unless the activity is gone by then.
     *
     * @param activity The activity the notification is enqueued on.
     * @param invite The notification which is supposed to be enqueued.
     */
    fun runOnUiThreadDelayed(activity: Activity, invite: IdNotification) {
        // Held weakly so the delayed show does not keep a finished activity alive during the wait.
        val activityRef = WeakReference(activity)
        val showAction = DelayedShowRunnable(activityRef, invite)
        activity.runOnUiThread(showAction)
    }

}
