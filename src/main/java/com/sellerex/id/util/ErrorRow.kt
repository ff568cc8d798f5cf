/*
 * List row for one error that uses its layout as view type; any two ErrorRows count as the same
 * item, and only differing errors mark the content as changed.
 */
package com.sellerex.id.util

import com.sellerex.id.R

class ErrorRow(val error: NormalizedError) : Row {
    private val layoutResId = R.layout.list_item_error

    override val viewType get() = layoutResId
    override fun isSameItem(other: Row) = other is ErrorRow
    override fun isSameContent(other: Row) = if (other !is ErrorRow) {
        false
    } else {
        error == other.error
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is ErrorRow && error == other.error
    }

    override fun hashCode() = error.hashCode()
    override fun toString() = "ErrorRow(error=$error)"
}
