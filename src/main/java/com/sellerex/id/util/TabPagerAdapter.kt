package com.sellerex.id.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of a tab screen, one fragment per TabInfo, in the tabs' order.
 */
class TabPagerAdapter(fm: FragmentManager, private val tabs: List<TabInfo>) :
        FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getCount(): Int = tabs.size

    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass.newInstance()
}
