/*
 * Records a Settings "Help & Support" click in the shared analytics, then runs the supplied help
 * action, in that order.
 */
package com.sellerex.id.ui.profile_v1

import android.view.View
import com.sellerex.id.SupercellId

internal class HelpClickListener(private val helpAction: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Help & Support")
        helpAction()
    }
}
