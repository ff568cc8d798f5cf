/*
 * DiffUtil callback over two row lists: identity and content come from Row, and content also
 * counts as changed when a row's rounded corners change.
 */
package com.sellerex.id.util

open class RowDiffCallback(val oldRows: List<Row>,
                           val newRows: List<Row>) : androidx.recyclerview.widget.DiffUtil.Callback() {

    companion object {
        /**
         * A null list is diffed as empty.
         */
        fun create(oldRows: List<Row>?, newRows: List<Row>?): RowDiffCallback =
            RowDiffCallback(oldRows ?: emptyList(), newRows ?: emptyList())
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldRows[oldItemPosition].isSameItem(newRows[newItemPosition])

    final override fun getOldListSize() = oldRows.size

    final override fun getNewListSize() = newRows.size

    /**
     * Example: a row whose next neighbour becomes a DividerRow is rebound even with equal content,
     * since its bottom corners change.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldRows[oldItemPosition].isSameContent(newRows[newItemPosition]) &&
        hasSameCorners(oldItemPosition, newItemPosition)

    open fun hasSameCorners(oldItemPosition: Int, newItemPosition: Int) =
        (oldRows.roundTopCorners(oldItemPosition) == newRows.roundTopCorners(newItemPosition) &&
         oldRows.roundBottomCorners(oldItemPosition) == newRows.roundBottomCorners(newItemPosition))
}
