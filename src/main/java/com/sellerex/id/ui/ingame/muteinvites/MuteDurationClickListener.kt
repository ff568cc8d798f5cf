/*
 * Handles a mute duration choice: logs it, sets the unmute date to now plus the chosen hours, and
 * fades the dialog out.
 */
package com.sellerex.id.ui.ingame.muteinvites

import android.view.View
import com.sellerex.id.SupercellId
import java.util.Date

internal class MuteDurationClickListener(private val hours: Long, private val dialog: MuteInvitesDialog, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackEvent("Mute Invites", "click", "$hours hours")
        // hours is a Long, so the product is computed in Long. For 8 hours that is 8 * 60 * 60 *
        // 1000 = 28,800,000 ms past now.
        SupercellId.sharedServices.notificationController.setUnmuteDate(Date(Date().time + hours * 60 * 60 * 1000))
        dialog.fadeOut(view)
    }
}
