package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout

/**
 * Null tabs are ignored; reselection leaves the tab state untouched, only selection and
 * unselection apply it.
 */
internal class SubPageTabSelectedListener(private val layout: SubPageTabLayout) : TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) { tab?.let { layout.applyTabState(it, false) } }
    override fun onTabSelected(tab: TabLayout.Tab?) { tab?.let { layout.applyTabState(it, true) } }
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
