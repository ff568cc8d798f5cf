package com.sellerex.id.view

import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.util.ImageViewUtils

class FlatTabSelectedListener(private val layout: FlatTabLayout) : TabLayout.c {
    override fun b(tab: TabLayout.f?) { tab?.let { layout.applyTabState(it, false) } }
    override fun a(tab: TabLayout.f?) {
        tab?.let { layout.applyTabState(it, true) }
        // Selection applies the tab state first, then replays the icon animation.
        tab?.a()?.let { view -> ImageViewUtils.animateIcon(view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon), 6) }
    }

    override fun c(tab: TabLayout.f?) {
        // c only replays the icon animation; the tab state is left as it is.
        tab?.a()?.let { view -> ImageViewUtils.animateIcon(view.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon), 6) }
    }
}
