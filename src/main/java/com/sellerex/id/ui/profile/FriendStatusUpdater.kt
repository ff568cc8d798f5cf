/*
 * Receives a game's localized name and writes the "playing" status into a friend row, using the
 * icon already loaded by the parent GameIconLoadCallback. It reads the holder and row from that
 * parent, so the same stale-holder guard applies to both loads.
 */
package com.sellerex.id.ui.profile

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.CenteredImageSpan

internal class FriendStatusUpdater(
        private val parent: GameIconLoadCallback,
        private val drawable: BitmapDrawable
) : Function1<String, Unit> {

    override fun invoke(value: String) {
        val view = this.parent.viewRef.get()
        // Skip the write when the holder was collected or has been rebound to another row while
        // the name was loading.
        if (view != null && view.row == this.parent.row) {
            // The "game" placeholder is filled with space, icon span, space and the localized game
            // name, so the icon sits just before the name inside the translated sentence.
            view.containerView.findViewById<TextView>(R.id.friendStatusLabel).setTextKeyWithReplacements(
                    "account_friend_status_playing",
                    "game" to SpannableStringBuilder().append(
                                    " ",
                                    CenteredImageSpan(drawable = this.drawable),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            ).append(" ").append(value)
            )
        }
    }
}
