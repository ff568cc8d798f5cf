/*
 * Applies a fixed typeface to a span of text for both drawing and measuring, so the widths used
 * for layout match what is drawn.
 */
package com.sellerex.id.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        applyTypeface(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: Paint) {
        val old = paint.typeface
        val oldStyle = old?.style ?: 0
        // fake keeps the styles the previous typeface had that the new one lacks, and those are
        // synthesised. Going from BOLD_ITALIC (3) to ITALIC (2) gives 3 and the inverse of 2 = 1,
        // so only fake bold is turned on.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }

}
