/*
 * List row for a message: any two MessageRows count as the same item, and their content differs
 * only by messageKey.
 */
package com.sellerex.id.util

import com.sellerex.id.R

internal data class MessageRow(val messageKey: String) : Row {

    override val viewType = R.layout.list_item_message

    override fun isSameItem(other: Row) = other is MessageRow

    override fun isSameContent(other: Row) = other is MessageRow && messageKey == other.messageKey

}
