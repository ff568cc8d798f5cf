package com.sellerex.id.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Marks a run of Arabic text and draws it in the system font, in the style of the surrounding
 * text, since the SDK's own fonts have no Arabic letters.
 */
class ArabicSpan : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        applyTypeface(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: Paint) {
        paint.typeface = Typeface.create(Typeface.DEFAULT, paint.typeface?.style ?: Typeface.NORMAL)
    }
}
