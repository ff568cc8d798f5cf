/*
 * Turns a text template into a SpannableStringBuilder that renders all of it in the bold text font
 * and black, and bindView passes it as the fallback formatter for the donation message. Font and
 * colour are resolved from the anchor view's context on each call, and the !! turns a null font
 * into an exception.
 */
package com.sellerex.id.ui.ingame.donation

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.util.CustomTypefaceSpan
import com.sellerex.id.util.appendSpans

internal class StyledTextFormatter(private val anchorView: View) : (String) -> SpannableStringBuilder {
    override fun invoke(template: String): SpannableStringBuilder {
        return SpannableStringBuilder().appendSpans(
            template,
            CustomTypefaceSpan(ResourcesCompat.getFont(anchorView.context, R.font.supercell_text_android_bd)!!) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            ForegroundColorSpan(ContextCompat.getColor(anchorView.context, R.color.black)) to Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
