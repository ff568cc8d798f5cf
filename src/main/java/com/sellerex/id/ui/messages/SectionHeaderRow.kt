/*
 * Row holding only a title key. Same key means same item, and since data-class equality compares
 * just that key, same content too.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal data class SectionHeaderRow(
    val titleKey: String
) : Row {
    override val viewType: Int
        get() = R.layout.fragment_messages_list_item_section_header

    override fun isSameItem(other: Row): Boolean {
        return other is SectionHeaderRow &&
                other.titleKey == this.titleKey
    }

    override fun isSameContent(other: Row): Boolean {
        return this == other
    }
}
