/*
 * Draws an inline drawable in text so it is centred vertically on the text rather than sitting on
 * the baseline. getSize reports line metrics centred on the midpoint of the font's ascent and
 * descent, and draw shifts the canvas so the drawable's middle lands at the middle of the line.
 */
package com.sellerex.id.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import kotlin.math.max
import kotlin.math.min

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        val drawable = drawable
        val rect = drawable.bounds
        if (fontMetricsInt != null) {
            val fmPaint = paint.fontMetricsInt
            val drHalfHeight = drawable.bounds.height() / 2
            // For example, ascent -20 and descent 6 give centerY -7, and a 30 px drawable then
            // sets top -22 and bottom 8. Integer division drops odd halves.
            val centerY = (fmPaint.descent + fmPaint.ascent) / 2

            fontMetricsInt.top = centerY - drHalfHeight
            fontMetricsInt.bottom = centerY + drHalfHeight
            // ascent and descent are clamped to the font's own values, so in that example they
            // stay -20 and 6, and only top and bottom reflect the taller drawable.
            fontMetricsInt.ascent = max(fmPaint.ascent, fontMetricsInt.top)
            fontMetricsInt.descent = min(fmPaint.descent, fontMetricsInt.bottom)
        }

        // The width is the right edge of the bounds, which equals the drawable's width only when
        // the bounds start at 0.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = drawable
        // save and restore keep the translation from carrying over into later drawing on the same
        // canvas.
        canvas.save()

        // For a line from top 0 to bottom 40 and bounds 0..30, this gives 40 - 30 - (40 - 30) / 2
        // = 5, so the drawable spans 5..35 and is centred in the line.
        val transY = (bottom - drawable.bounds.bottom) - (bottom - top - drawable.bounds.height()) / 2

        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
