/*
 * Prepares TextViews for Arabic text: both public methods route through attachWatcher, which on
 * API levels below 17 rewrites START and END gravity to LEFT and RIGHT and then adds an
 * ArabicTextWatcher, while other views pass through unchanged.
 */
package com.sellerex.id.util

import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

object ArabicFontHelper {
    /**
     * Matches runs of Arabic-block characters joined by single spaces or zero-width non-joiners.
     */
    val arabicRegex = "[\\u0600-\\u06FF]+([\\u0020\\u200c][\\u0600-\\u06FF]+)*".toRegex(RegexOption.IGNORE_CASE)
    private val supportsRtl = Build.VERSION.SDK_INT >= 17

    fun applyArabicFix(view: View): View {
        return view.attachWatcher()
    }

    fun applyFont(textView: TextView, @FontRes resId: Int) {
        textView.typeface = ResourcesCompat.getFont(textView.context, resId)
        textView.attachWatcher()
    }

    private fun View.attachWatcher() = apply {
        if (this is TextView) {
            // Relative gravity values are mapped to absolute ones on older API levels
            if (!supportsRtl) {
                replaceGravity(Gravity.START, Gravity.LEFT)
                replaceGravity(Gravity.END, Gravity.RIGHT)
            }
            addTextChangedListener(ArabicTextWatcher(this))
        }
    }

    private fun TextView.replaceGravity(before: Int, after: Int) {
        // START holds LEFT's bits plus a relative flag, so START xor START or LEFT leaves plain
        // LEFT.
        if ((gravity and before) == before) {
            gravity = (gravity xor before) or after
        }
    }
}
