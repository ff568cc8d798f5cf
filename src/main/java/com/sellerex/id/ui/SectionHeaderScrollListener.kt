/*
 * Scroll listener that keeps a floating section header in sync with the list: it shows the title
 * of the section containing the first visible row. When the next section's header row reaches the
 * floating header, it pushes the floating header up. It reads section starts and items from the
 * region data by adapter position. The last shown section is remembered so the title text is only
 * set when the section changes.
 */
package com.sellerex.id.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SectionHeaderScrollListener(
    private val headerView: TextView,
    private val data: RegionSelectionFragment.RegionData,
) : RecyclerView.OnScrollListener() {
    /**
     * Adapter position of the section whose title is shown; -1 means none yet, so the first found
     * section always sets the text.
     */
    private var lastSection = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // An empty list has nothing to label, so the header is hidden.
        val firstView = recyclerView.getChildAt(0) ?: run {
            this.headerView.setVisibility(View.INVISIBLE)
            return
        }

        var section = recyclerView.getChildAdapterPosition(firstView)
        // A child without an adapter position, for example one being removed, cannot be placed in
        // a section.
        if (section == -1) {
            this.headerView.setVisibility(View.INVISIBLE)
            return
        } else {
            // Look backwards.
            section = -1
            // Walks back from the first visible position to the nearest section start; e.g. with
            // starts at 0 and 4, position 6 gives section 4.
            var i = recyclerView.getChildAdapterPosition(firstView)
            while (i >= 0) {
                if (this.data.isSectionStart(i)) {
                    section = i
                    break
                }
                i--
            }
            // No section start at or before the first row, so no title applies.
            if (section < 0) {
                this.headerView.setVisibility(View.INVISIBLE)
                return
            }

            val currentSection = section
            if (currentSection != this.lastSection) {
                this.lastSection = currentSection
                val sectionItem = this.data.item(currentSection) as? RegionSelectionFragment.ListItem.SectionHeaderItem
                // A non-header item at that position gives null, which clears the text.
                this.headerView.setText(sectionItem?.title)
            }

            // Laid-out bottom and height of the floating header, not including its current
            // translation.
            val headerBottom = this.headerView.getBottom()
            val headerHeight = this.headerView.getHeight()
            var yPosition = 0.0f

            // Look forwards.
            for (j in 0 until recyclerView.getChildCount()) {
                val currentChildView = recyclerView.getChildAt(j)
                val currentPosition = recyclerView.getChildAdapterPosition(currentChildView)
                if (this.data.isSectionStart(currentPosition)) {
                    // For a row below the list top, the effective bottom is its top plus the
                    // header height; a row at or above the top keeps its real bottom.
                    val bottom = if (currentChildView.getTop() > 0) {
                        currentChildView.getBottom() + headerHeight - currentChildView.getHeight()
                    } else {
                        currentChildView.getBottom()
                    }
                    // Matches a section header row that overlaps the floating header's bottom
                    // edge.
                    if (bottom > headerBottom && currentChildView.getTop() <= headerBottom) {
                        // The current section's own header row is on screen under the floating
                        // one, so the floating copy is hidden.
                        if (currentPosition == section) {
                            this.headerView.setVisibility(View.INVISIBLE)
                            return
                        } else {
                            // The next section's header pushes the floating one up; e.g. height 40
                            // and row top 30 give a translation of -10.
                            yPosition = (currentChildView.getTop() - headerHeight).toFloat()
                            break
                        }
                    }
                }
            }

            // With no overlapping header row the translation stays 0, resting the header in its
            // laid-out place.
            this.headerView.setVisibility(View.VISIBLE)
            this.headerView.setTranslationY(yPosition)
        }
    }
}
