/*
 * Callback for a loaded bitmap that sets it as the start compound drawable of the playing-name
 * label once the label is laid out.
 */
package com.sellerex.id.ui.invitefriends.friends

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.R
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter
import com.sellerex.id.util.whenLaidOut
import java.lang.ref.WeakReference

internal class PlayingNameDrawableLambda(private val reference: WeakReference<RowAdapter.RowViewHolder>, private val row: Row, private val containerView: View) : (BitmapDrawable) -> Unit {
    override fun invoke(it: BitmapDrawable) {
        val innerHolder = reference.get()
        // The holder is weakly held and may have been collected or rebound to another row. The
        // drawable is applied only if the holder still shows this row, so a late load never lands
        // on a recycled view.
        if (innerHolder?.row == row) {
            val textView = containerView.findViewById<TextView>(R.id.friendPlayingNameLabel)
            textView.whenLaidOut {
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(containerView.findViewById<TextView>(R.id.friendPlayingNameLabel), it, null, null, null)
            }
        }
    }
}
