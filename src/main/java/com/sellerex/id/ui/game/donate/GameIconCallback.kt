/*
 * Applies an asynchronously loaded game icon to a row's view. The view holder is held weakly and
 * must still be bound to the expected row, because a recycled holder may show a different row by
 * the time the image arrives.
 */
package com.sellerex.id.ui.game.donate

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

internal class GameIconCallback(private val iconRef: WeakReference<RowAdapter.RowViewHolder>, private val expectedRow: Row, private val containerView: View) : (Any?) -> Unit {

    override fun invoke(img: Any?) {
        // The loaded value must be a Drawable, or the cast throws.
        val drawable = img as Drawable
        val holder = iconRef.get()
        // Only apply the icon if the view holder still shows the same row
        if (holder != null && holder.row == expectedRow) {
            containerView.findViewById<ImageView>(R.id.gameIconView).setImageDrawable(drawable)
        }
    }
}
