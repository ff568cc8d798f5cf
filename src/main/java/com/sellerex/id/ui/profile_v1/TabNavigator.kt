package com.sellerex.id.ui.profile_v1

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R

/**
 * The tab bars of the V1 profile: the body's tab bar and its mirror in the head. Tab i shows page
 * i of the pager; the selected tab is marked selected.
 */
object TabNavigator {
    /** The tab views of the body's tab bar. */
    fun tabViews(tabbar: ViewGroup): List<View>? =
            (0 until tabbar.childCount).map { tabbar.getChildAt(it) }.takeIf { it.isNotEmpty() }

    /** The tab views of the head's tab bar (its background is no tab). */
    fun headTabViews(tabbar: ViewGroup): List<View>? =
            (0 until tabbar.childCount).map { tabbar.getChildAt(it) }
                    .filter { it.id != R.id.head_tab_bar_background }
                    .flatMap { if (it is ViewGroup && it.id == R.id.head_tabs) tabViews(it).orEmpty() else listOf(it) }
                    .takeIf { it.isNotEmpty() }

    /** A tap on tab i shows page i; the listener follows the pager's pages. */
    fun bindTabs(context: Context?, tabs: List<View>, pager: ViewPager, listener: ViewPager.OnPageChangeListener) {
        tabs.forEachIndexed { index, tab ->
            tab.setOnTouchListener(ViewTouchListener(tab, index) { _, i -> pager.currentItem = i })
        }
        pager.addOnPageChangeListener(listener)
    }

    /** A tap on head tab i runs the listener with i; a pager, if any, keeps the head tabs in step. */
    fun bindHeadTabs(context: Context?, tabs: List<View>, pager: ViewPager?, listener: (View, Int) -> Unit) {
        tabs.forEachIndexed { index, tab ->
            tab.setOnTouchListener(ViewTouchListener(tab, index, listener))
        }
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                highlightTab(context, tabs, position, true)
            }
        })
    }

    fun highlightTab(context: Context?, tabs: List<View>, index: Int, animated: Boolean = false) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }

    /** Marks the tab at position among the items that are views. */
    fun selectTab(context: Context?, items: List<Any?>, position: Int, animated: Boolean) {
        highlightTab(context, items.filterIsInstance<View>(), position, animated)
    }
}
