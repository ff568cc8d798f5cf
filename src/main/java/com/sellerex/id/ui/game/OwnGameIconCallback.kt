/*
 * Icon callback for the player's own game row. It holds the view holder weakly and sets the
 * drawable only while the holder exists and still shows this row, so a recycled view keeps its
 * newer icon.
 */
package com.sellerex.id.ui.game

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import java.lang.ref.WeakReference

class OwnGameIconCallback(private val targetRef: WeakReference<RowAdapter.RowViewHolder>,
                          private val item: Row, private val containerView: View) : (Drawable) -> Unit {
    override fun invoke(drawable: Drawable) {
        targetRef.get()?.let { holder ->
            if (holder.row == item) {
                containerView.findViewById<ImageView>(R.id.ownGameIconView).setImageDrawable(drawable)
            }
        }
    }
}
