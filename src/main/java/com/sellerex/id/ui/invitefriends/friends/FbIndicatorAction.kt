/*
 * Deferred action that finds the Facebook exclamation mark and the Facebook icon in a bound row
 * view, then passes both to IndicatorLayout.centerIndicator.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.util.IndicatorLayout
import com.sellerex.id.util.RowAdapter

internal class FbIndicatorAction(private val holder: RowAdapter.RowViewHolder) : () -> Unit {
    override fun invoke() {
        IndicatorLayout.centerIndicator(
                holder.containerView.findViewById<ImageView>(R.id.fbExclamationMark),
                holder.containerView.findViewById<ImageView>(R.id.fbIcon)
        )
    }
}
