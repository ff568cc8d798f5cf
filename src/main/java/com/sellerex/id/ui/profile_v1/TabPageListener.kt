/*
 * Forwards page selections from a ViewPager to TabNavigator. It records the latest scroll state so
 * that a page chosen while settling can be told apart from other selections.
 */
package com.sellerex.id.ui.profile_v1

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.SupercellId
import com.sellerex.id.analytics.SoundPlayer

class TabPageListener(val context: Context,
                               val items: List<Any?>) : ViewPager.SimpleOnPageChangeListener() {
    private var scrollState: Int = 0

    override fun onPageSelected(position: Int) {
        // A page chosen while the pager is settling plays the tab-switch sound and passes true; a
        // selection in any other scroll state passes false and plays no sound.
        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            TabNavigator.selectTab(context, items, position, false)
        } else {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
            TabNavigator.selectTab(context, items, position, true)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
    }
}
