/*
 * Receives a loaded app icon and writes the friend's name, prefixed by that icon, into a row's
 * name label. The holder is held weakly and paired with the row it was bound for, so a late image
 * load cannot write into a discarded holder or one reused for another row.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.Row
import com.sellerex.id.util.RowAdapter.RowViewHolder
import java.lang.ref.WeakReference

internal class FriendNameUpdater(
        private val viewRef: WeakReference<RowViewHolder>,
        private val row: Row,
        private val friendName: String
) : Function1<BitmapDrawable, Unit> {

    override fun invoke(value: BitmapDrawable) {
        val viewRef = this.viewRef.get()
        // The holder may be collected or rebound to a different row before the image arrives; in
        // either case the label is left alone.
        if (viewRef != null && viewRef.row == this.row) {
            // The text becomes space, icon, space, name, and the icon span covers only the first
            // space; exclusive-exclusive bounds keep text added at either edge outside the span.
            viewRef.containerView.findViewById<TextView>(R.id.friendNameLabel).text =
                    SpannableStringBuilder().append(
                            " ",
                            CenteredImageSpan(value),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    ).append(" ").append(this.friendName)
        }
    }
}
