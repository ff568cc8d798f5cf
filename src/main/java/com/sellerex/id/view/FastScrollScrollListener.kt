/*
 * After each scroll, moves the fast-scroll thumb by turning the adapter positions of the visible
 * children into a 0..1 factor of the fast-scroll view's height.
 */
package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView

internal class FastScrollScrollListener(private val fastScroll: FastScroll) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
        // Example: first position 10, 5 children and 40 items give 10 items hidden above and 25
        // below, so the factor is 10/(10+25) ≈ 0.29.
        val lastPosition = firstPosition+recyclerView.childCount
        val totalCount = recyclerView.adapter?.itemCount ?: 0
        // Ratio of items above the visible ones to all items not visible
        val thumbFactor = when {
            firstPosition == 0 -> 0f
            lastPosition == totalCount -> 1f
            else -> firstPosition.toFloat()/(firstPosition + (totalCount-lastPosition))
        }
        fastScroll.setThumbPosition(thumbFactor * fastScroll.height)
    }
}
