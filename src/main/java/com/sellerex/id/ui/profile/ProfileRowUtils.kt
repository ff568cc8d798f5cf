/*
 * Helpers for the profile lists: binding asynchronously loaded game icons into row holders, and
 * flattening row sections with dividers. Icon binding clears the label first, then loads
 * "AppIcon_<name>.png" through the image cache into a callback that holds the holder weakly and
 * checks it still shows the same row.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ImageCache
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter.RowViewHolder
import java.lang.ref.WeakReference

object ProfileRowUtils {

    /**
     * One divider instance is shared by every flattened list.
     */
    private val DIVIDER = DividerRow()

    fun bindGameIcon(
            holder: RowViewHolder,
            imageCache: ImageCache<BitmapDrawable>,
            iconName: String,
            row: Row
    ) {
        // Cleared at once so a reused holder does not show the previous row's status while the
        // icon loads.
        holder.containerView.findViewById<TextView>(R.id.friendStatusLabel).text = null

        // The weak reference lets a pending load outlive the holder without keeping it in memory;
        // row is passed so the callback can detect rebinding.
        val weakHolder = WeakReference(holder)
        imageCache.load(
                "AppIcon_$iconName.png",
                GameIconLoadCallback(iconName, weakHolder, row)
        )
    }

    fun bindFriendName(
            holder: RowViewHolder,
            imageCache: ImageCache<BitmapDrawable>,
            iconName: String,
            friendName: String,
            row: Row
    ) {
        // Cleared at once so a reused holder does not show the previous friend's name while the
        // icon loads.
        holder.containerView.findViewById<TextView>(R.id.friendNameLabel).text = null

        val weakHolder = WeakReference(holder)
        imageCache.load(
                "AppIcon_$iconName.png",
                FriendNameUpdater(weakHolder, row, friendName)
        )
    }

    // Joins the sections into one list, putting the divider between them
    fun flattenWith(src: List<List<Row>>, divider: Row): List<Row> {
        // Example: [[a], [b, c]] with divider D gives [a, D, b, c]; an empty inner list after the
        // first still adds a D.
        return src.withIndex()
                .flatMap {
                    if (it.index == 0) {
                        it.value
                    } else {
                        listOf(divider) + it.value
                    }
                }
    }

    /**
     * Puts DIVIDER between neighbouring rows: [a, b, c] gives [a, DIVIDER, b, DIVIDER,
     * c]. An empty or single-row list gets none.
     */
    fun flatten(src: List<Row>): List<Row> {
        return src.withIndex()
                .flatMap {
                    if (it.index == 0) {
                        listOf(it.value)
                    } else {
                        listOf(DIVIDER, it.value)
                    }
                }
    }

    /**
     * Only the index matters; list is not read.
     */
    fun isNotFirst(list: List<*>, index: Int) = (index != 0)
    /**
     * For an empty list size - 1 is -1, so every index counts as not last.
     */
    fun isNotLast(list: List<*>, index: Int) = (index != list.size - 1)
}
