package com.sellerex.id.view

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.Analytics.AnalyticsEvent

internal object TabSwitchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Stateless singleton: it only records the event and does nothing else on click.
        SupercellId.sharedServices.sessionManager.play(AnalyticsEvent.TAB_SWITCH)
    }
}
