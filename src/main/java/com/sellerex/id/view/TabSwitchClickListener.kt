package com.sellerex.id.view

import android.view.View

import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.events.AnalyticsEvent

private object TabSwitchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Stateless singleton: it only records the event and does nothing else on click.
        SupercellId.sharedServices.analytics.track(AnalyticsEvent.TAB_SWITCH)
    }
}
