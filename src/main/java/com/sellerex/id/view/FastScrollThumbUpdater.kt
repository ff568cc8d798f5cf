/*
 * Sizes the fast-scroll thumb by the share of the list's content that is visible, scaled to the
 * fast-scroll view's height, with a 30 dp minimum.
 */
package com.sellerex.id.view

import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView

import com.sellerex.id.R
import com.sellerex.id.util.DensityValues

import kotlin.math.roundToInt

internal class FastScrollThumbUpdater(private val recyclerView: RecyclerView, private val fastScroll: FastScroll) : Runnable {
    override fun run() {
        val scrollHeight = recyclerView.computeVerticalScrollRange()
        val recyclerHeight = recyclerView.height
        // Example: a 1000 px list with 4000 px of content gives 1000×1000/4000 = 250 px; a zero
        // scroll range counts as fully visible.
        val thumbHeight =
                if (scrollHeight == 0)
                    recyclerHeight
                else
                    Math.min(recyclerHeight, recyclerHeight * recyclerHeight/scrollHeight)

        fastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams = fastScroll.findViewById<ImageView>(R.id.fastscroll_thumb).layoutParams.apply {
            height = Math.max(thumbHeight*fastScroll.height/recyclerHeight, (30*DensityValues.density).roundToInt())
        }
    }
}
