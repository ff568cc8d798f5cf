/*
 * Helpers for row lists and RecyclerView: corner rounding beside DividerRow neighbours, an
 * estimated scroll offset, and a deferred smooth scroll.
 */
package com.sellerex.id.util

import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Index 0 always rounds; index 3 rounds unless row 2 is a DividerRow.
 */
fun List<Row>.roundTopCorners(index: Int) = index == 0 || this[index - 1] !is DividerRow

fun List<Row>.roundBottomCorners(index: Int) = index == lastIndex || this[index + 1] !is DividerRow

fun RecyclerView.estimatedScrollY(fallbackPadding: Int): Int {
    if ((adapter?.itemCount ?: 0) == 0) return 0

    val holder = findViewHolderForAdapterPosition(0)
    if (holder != null) {
        // Offset is how far item 0's top sits above the top padding, never below 0.
        return maxOf(0, -holder.itemView.top + paddingTop)
    }

    return paddingTop + fallbackPadding
}

fun RecyclerView.scrollCenterToPosition(position: Int) {
    // Waits for layout so the layout manager exists.
    doOnLayout {
        val smoothScroller = CenterSmoothScroller(context)
        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }
}
