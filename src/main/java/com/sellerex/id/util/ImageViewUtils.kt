package com.sellerex.id.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setSrcKey
import com.sellerex.id.ui.binding.setTextKeyWithCallback

/**
 * Tab bars made of plain views: each tab view holds a tab_title and the icons tab_icon and
 * tab_icon_secondary; tab i shows page i of a pager.
 */
object ImageViewUtils {
    /** Sets the title of every tab. */
    fun bindTabs(context: Context?, tabViews: List<View>, tabs: List<TabInfo>) {
        tabViews.zip(tabs).forEach { (view, tab) ->
            view.findViewById<TextView>(R.id.tab_title)?.setTextKeyWithCallback(tab.titleKey)
        }
    }

    /**
     * A tap on tab i runs onTabClick(pager, i); a page change runs onTabSelected(i).
     */
    fun setupTabs(context: Context?, tabViews: List<View>, onTabClick: (ViewPager, Int) -> Unit, pager: ViewPager,
                  onTabSelected: (Int) -> Unit) {
        tabViews.forEachIndexed { index, view ->
            view.setOnClickListener { onTabClick(pager, index) }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onTabSelected(position)
            }
        })
    }

    /** Shows the selected icons on the selected tab and the disabled icons on the others. */
    fun updateTabs(context: Context?, tabViews: List<View>, tabs: List<TabInfo>, selected: Int) {
        tabViews.zip(tabs).forEachIndexed { index, (view, tab) ->
            val isSelected = index == selected
            view.isSelected = isSelected
            view.findViewById<ImageView>(R.id.tab_icon)?.setSrcKey(if (isSelected) tab.iconKey else tab.disabledIconKey)
            view.findViewById<ImageView>(R.id.tab_icon_secondary)?.setSrcKey(if (isSelected) tab.secondaryIconKey else tab.disabledSecondaryIconKey)
        }
    }
}
