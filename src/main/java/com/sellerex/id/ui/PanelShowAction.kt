/*
 * Makes the panel and dimmer visible, then recomputes the panel margins and head size for the
 * activity.
 */
package com.sellerex.id.ui

import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R

internal class PanelShowAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE

        val dimmer = activity.findViewById<View>(R.id.dimmer)
        dimmer.visibility = View.VISIBLE

        MainActivity.updatePanelMargins(activity)
        MainActivity.updateHeadSize(activity)
    }
}
