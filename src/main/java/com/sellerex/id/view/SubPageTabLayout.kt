package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements

/**
 * The tab bar of a sub-page's toolbar. Its one tab shows the page title, set by key.
 */
internal class SubPageTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : TabLayout(context, attrs, defStyleAttr) {

    init {
        addOnTabSelectedListener(SubPageTabSelectedListener(this))
    }

    /**
     * Shows the localized text of the key, with the replacements, as the title tab; the tab is
     * added on the first call.
     */
    fun setLocalizedTitle(key: String, vararg replacements: Pair<String, CharSequence>) {
        val tab = getTabAt(0) ?: newTab().setCustomView(R.layout.flat_tab_button).also { addTab(it) }
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.setTextKeyWithReplacements(key, *replacements)
        applyTabState(tab, tab.isSelected)
    }

    fun applyTabState(tab: Tab, selected: Boolean) {
        tab.customView?.findViewById<TextView>(R.id.tab_title)?.setTextColor(
            ContextCompat.getColor(context, if (selected) R.color.black else R.color.gray40))
    }
}
