/*
 * Sets the RecyclerView drawing order from each child's z-order tag, with a missing tag counting
 * as 0. Children are sorted by tag, ascending, so higher tags are drawn later and appear on top.
 */
package com.sellerex.id.ui.game

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R

internal class ZOrderIndexer(private val fragment: GameFragment) : RecyclerView.ChildDrawingOrderCallback {
    override fun onGetChildDrawingOrder(limit: Int, order: Int): Int {
        val container = fragment.requireView().findViewById<RecyclerView>(R.id.contentList)
        // E.g. tags [2, 0, 1] sort to children 1, 2, 0, so order 0 draws child 1; the sort is
        // stable, so equal tags keep their index order.
        return (0 until limit)
            .map { it to (container.getChildAt(it).getTag(R.id.zorder_tag_id) as? Int ?: 0) }
            .sortedWith(ZOrderComparator())[order].first
    }
}
