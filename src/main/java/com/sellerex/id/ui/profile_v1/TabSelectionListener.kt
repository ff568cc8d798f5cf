package com.sellerex.id.ui.profile_v1

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A tap on a head tab: shows that page, or, before the body's pager exists, keeps the index for it.
 */
internal class TabSelectionListener(
        private val tabs: List<View>,
        private val head: ProfileV1Fragment.HeadFragment,
        private val pager: ViewPager?
) : (View, Int) -> Unit {
    override fun invoke(view: View, index: Int) {
        if (pager != null) {
            pager.currentItem = index
        } else {
            head.selectedTab = index
        }
        TabNavigator.highlightTab(view.context, tabs, index, true)
    }
}
