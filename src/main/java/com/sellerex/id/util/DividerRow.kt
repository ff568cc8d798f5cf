/*
 * Represents a divider list row with no data, whose layout id also serves as its view type, so two
 * dividers with the same layout always match.
 */
package com.sellerex.id.util

import com.sellerex.id.R

data class DividerRow(private val layoutResId: Int = R.layout.list_item_divider) : Row {
    override val viewType: Int get() = layoutResId
    override fun isSameItem(other: Row): Boolean = other.viewType == layoutResId
    override fun isSameContent(other: Row): Boolean = true
}
