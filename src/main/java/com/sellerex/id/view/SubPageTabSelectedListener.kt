package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout

/**
 * Null tabs are ignored; c leaves the tab state untouched, only a and b apply it.
 */
class SubPageTabSelectedListener(private val layout: SubPageTabLayout) : TabLayout.c {
    override fun b(tab: TabLayout.f?) { tab?.let { layout.applyTabState(it, false) } }
    override fun a(tab: TabLayout.f?) { tab?.let { layout.applyTabState(it, true) } }
    override fun c(tab: TabLayout.f?) {}
}
