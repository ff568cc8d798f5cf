/*
 * Supplies a single header row for a list; its view type is the header layout resource, and it
 * counts only itself as the same item and the same content.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object DonateHeaderItem : Row {
    private val headerLayoutRes: Int = R.layout.fragment_donate_list_header

    override val viewType: Int
        get() = headerLayoutRes

    override fun isSameItem(other: Row): Boolean {
        return other == this
    }

    override fun isSameContent(other: Row): Boolean {
        return other == this
    }
}
