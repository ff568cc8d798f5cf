/*
 * Keeps each tab's look in step with selection through FlatTabLayout.applyTabState, and replays
 * the tab icon's animation on both selection and reselection; null tabs and tabs without a custom
 * view or icon are skipped.
 */
package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R

internal class FlatTabSelectedListener(private val layout: FlatTabLayout) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) { tab?.let { FlatTabLayout.applyTabState(layout, it, false) } }
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let { FlatTabLayout.applyTabState(layout, it, true) }
        tab?.customView?.let { view -> view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)?.animateIcon(6) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Reselection only replays the icon animation; the tab state is left as it is.
        tab?.customView?.let { view -> view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)?.animateIcon(6) }
    }
}
