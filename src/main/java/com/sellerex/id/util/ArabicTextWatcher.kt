/*
 * Keeps Arabic text in a TextView styled: when Arabic arrives in a view that AllCapsRules accepts,
 * onTextChanged turns off the view's all-caps and afterTextChanged uppercases the text itself. It
 * then wraps each Arabic run in an ArabicSpan and marks the whole text with an annotation, so text
 * that already carries the marker is left alone.
 */
package com.sellerex.id.util

import android.text.Annotation
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.widget.TextView
import com.sellerex.id.SupercellId

class ArabicTextWatcher(
    val textView: TextView
) : TextWatcher {
    /**
     * Once set, this stays true for the rest of the watcher's life.
     */
    private var allCapsDisabled = false

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s != null && ArabicFontHelper.arabicRegex.containsMatchIn(s) && AllCapsRules.appliesTo(textView)) {
            textView.isAllCaps = false
            allCapsDisabled = true
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Text carrying the marker annotation has already been processed
        if (s == null || s.getSpans(0, s.length, Annotation::class.java).any { it.key == "SupercellIdApplyFixes" }) {
            return
        }

        if (allCapsDisabled) {
            val str = s.toString()
            val upper = str.toUpperCase(SupercellId.sharedServices.config.locale)
            if (s.toString() != upper) {
                s.replace(0, s.length, upper)
            }
        }
        ArabicFontHelper.arabicRegex.findAll(s).forEach {
            // A match over 3..7 becomes a span from 3 to 8, since setSpan's end is exclusive.
            s.setSpan(ArabicSpan(), it.range.first, it.range.last + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        s.setSpan(Annotation("SupercellIdApplyFixes", "true"), 0, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
