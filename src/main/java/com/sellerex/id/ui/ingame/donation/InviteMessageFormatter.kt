/*
 * Builds the invite-to-play message text. The player and game names become bold black spans, and
 * the game name is optionally prefixed by its icon. Both are then filled into the
 * "ingame_invite_to_play_notification_message" template under the keys "player" and "game".
 */
package com.sellerex.id.ui.ingame.donation

import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import com.sellerex.id.util.CenteredImageSpan
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.appendSpan
import com.sellerex.id.util.appendSpans

internal object InviteMessageFormatter {

    /**
     * Null names become empty text, and a null icon leaves out the icon prefix entirely. The bold
     * font must resolve, because the !! throws otherwise.
     */
    fun setInviteMessage(view: TextView, playerName: String?, game: String?, icon: BitmapDrawable?) {
        val playerText = SpannableStringBuilder().appendSpans(
                playerName ?: "",
                CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The icon is drawn over a single space, followed by a non-breaking space before the game name
        val gameText = SpannableStringBuilder()
                .append(icon?.let {
                    // Because the non-breaking space cannot break, the icon stays on the same line
                    // as the game name.
                    SpannableStringBuilder()
                            .appendSpan(" ", CenteredImageSpan(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            .append("\u00a0")
                } ?: "")
                .appendSpans(
                        game ?: "",
                        CustomTypefaceSpan(ResourcesCompat.getFont(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

        // Each call sets the whole text again, so a later call with an icon replaces an earlier
        // call without one.
        view.setTextKeyWithReplacements(
                "ingame_invite_to_play_notification_message",
                "player" to playerText,
                "game" to gameText
        )
    }

}
