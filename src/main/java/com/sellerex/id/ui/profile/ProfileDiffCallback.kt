/*
 * Diffs profile rows treating null lists as empty and matching rows purely by position, moving
 * identity and corner checks into the content comparison.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.Row
import com.sellerex.id.util.RowDiffCallback

internal class ProfileDiffCallback(oldRows: List<Row>?, newRows: List<Row>?) : RowDiffCallback(oldRows ?: listOf(), newRows ?: listOf()) {

    public override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItemPosition == newItemPosition
    }

    public override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A different row at the same index, e.g. one with another scid, counts as changed content
        // and is rebound.
        return oldRows[oldItemPosition].isSameItem(newRows[newItemPosition]) && super.areContentsTheSame(oldItemPosition, newItemPosition)
    }

    public override fun hasSameCorners(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Corners also differ if first or last status changed, so a row that becomes last is
        // rebound.
        return super.hasSameCorners(oldItemPosition, newItemPosition)
                && (ProfileRowUtils.isNotFirst(oldRows, oldItemPosition) == ProfileRowUtils.isNotFirst(newRows, newItemPosition))
                && (ProfileRowUtils.isNotLast(oldRows, oldItemPosition) == ProfileRowUtils.isNotLast(newRows, newItemPosition))
    }
}
