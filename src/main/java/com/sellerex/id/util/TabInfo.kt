package com.sellerex.id.util

import androidx.fragment.app.Fragment

/**
 * One tab of a pager screen: its title key, its two icon keys when selected and when not, and the
 * fragment class of its page.
 */
data class TabInfo(
        val titleKey: String,
        val iconKey: String,
        val secondaryIconKey: String,
        val disabledIconKey: String,
        val disabledSecondaryIconKey: String,
        val fragmentClass: Class<out Fragment>
)
