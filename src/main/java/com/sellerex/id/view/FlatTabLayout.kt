/*
 * Tab strip that gives each tab an inflated custom button and fills its title and icons from
 * per-index key lambdas set by callers. Tabs pass through addTab, which sets the title, replaces
 * the tab view's click handling and styles the tab against the attached pager's current page. The
 * static applyTabState hook exposes the private styleTab, so code outside the class can restyle a
 * tab for a given selection.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyLinkSpanned
import com.sellerex.id.ui.binding.setUrlAvatarImage

internal class FlatTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

    /**
     * Each key lambda receives the tab index and returns null by default, and a null key leaves
     * that title or icon as it was.
     */
    var getTitleKey: (forIndex: Int) -> String? = { null }

    var getIconKey: (forIndex: Int) -> String? = { null }

    var getIconDisabledKey: (forIndex: Int) -> String? = { null }

    private val tabSelectedListener = FlatTabSelectedListener(this)

    private var pager: ViewPager? = null

    companion object {
        @JvmStatic
        internal fun applyTabState(
            layout: FlatTabLayout,
            tab: Tab,
            selected: Boolean) = layout.styleTab(tab, selected)
    }


    override fun addTab(tab: Tab, position: Int, selected: Boolean) {
        super.addTab(tab, position, selected)

        tab.setCustomView(R.layout.flat_tab_button)

        val tabCustomView = tab.customView
        if (tabCustomView != null) {
            getTitleKey(position)?.also { titleKey ->
                val titleTextView: TextView = tabCustomView.findViewById(R.id.tab_title)
                titleTextView.setTextKeyLinkSpanned(titleKey)
            }
        }

        tab.view?.also {view: View ->
            view.isSoundEffectsEnabled = false
            view.setOnClickListener(TabSwitchClickListener)
        }

        // With no pager attached, the comparison is null against an Int, so the tab is styled as
        // unselected.
        styleTab(tab, pager?.currentItem == position)
    }

    override fun setupWithViewPager(viewPager: ViewPager?, addToChangeListener: Boolean) {
        // Stored before super runs, because tabs that super adds from the pager's adapter pass
        // through addTab, which reads pager.
        pager = viewPager
        super.setupWithViewPager(viewPager, addToChangeListener)

        // Removing first keeps repeated setup calls from registering the same listener twice.
        removeOnTabSelectedListener(tabSelectedListener)
        addOnTabSelectedListener(tabSelectedListener)
    }

    private fun styleTab(tab: Tab, selected: Boolean) {
        // Does nothing for a tab without a custom view; the icon key is looked up by the tab's own
        // position.
        tab.customView?.also { tabCustomView: View ->
            tabCustomView.findViewById<TextView>(R.id.tab_title).also {
                val textColor: Int = ContextCompat.getColor(tabCustomView.context, if (selected) R.color.black else R.color.gray40)
                it.setTextColor(textColor)
            }

            (if (selected) getIconKey else getIconDisabledKey)(tab.position)?.also { key ->
                tabCustomView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon).also { imageView ->
                    imageView.setUrlAvatarImage(key)
                }
            }
        }
    }
}
