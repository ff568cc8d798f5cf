/*
 * Builds a switch track drawable in three layers: a rounded rectangle filled with one color, then
 * an inner shadow, then a clip that keeps the shadow inside the track. The shadow is drawn as the
 * even-odd difference between a large rectangle and a shifted copy of the track, and it is
 * blurred. setAlpha and setColorFilter change only the fill, so the shadow keeps its own alpha.
 */
package com.sellerex.id.background

import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

object SwitchTrackFactory {
    /**
     * A rounded track filled with color, with a black inner shadow of the given alpha, blurred and
     * moved by dx, dy.
     */
    fun createTrackDrawable(resources: Resources, color: Int, dx: Float, dy: Float, blur: Float, alpha: Float, radius: Float): Drawable =
            TrackDrawable(color, dx, dy, blur, alpha, radius)

    private class TrackDrawable(color: Int, private val dx: Float, private val dy: Float, private val blur: Float, shadowAlpha: Float, private val radius: Float) : Drawable() {
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // shadowAlpha is a fraction from 0 to 1 mapped onto 0..255, so 0.5 gives 127.5, which
            // roundToInt turns into 128.
            this.color = Color.argb((shadowAlpha * 255).roundToInt(), 0, 0, 0)
            // With blur 0 there is no mask filter, and the shadow gets a hard edge.
            if (blur > 0) maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        }
        private val track = Path()
        private val shadow = Path()

        override fun draw(canvas: Canvas) {
            val rect = RectF(bounds)
            track.reset()
            track.addRoundRect(rect, radius, radius, Path.Direction.CW)
            canvas.drawPath(track, fillPaint)

            // The shadow is everything outside the moved track, clipped to the track itself.
            shadow.reset()
            // With EVEN_ODD, the area inside both the big rectangle and the shifted track is left
            // empty, so only the ring outside the shifted track gets filled.
            shadow.fillType = Path.FillType.EVEN_ODD
            // The outer rectangle grows by 2 * blur + radius on each side, so its own blurred edge
            // stays far outside the clip. For example, blur 4 and radius 10 grow it by 18 px on
            // each side.
            shadow.addRect(RectF(rect).apply { inset(-2 * blur - radius, -2 * blur - radius) }, Path.Direction.CW)
            shadow.addRoundRect(RectF(rect).apply { offset(dx, dy) }, radius, radius, Path.Direction.CW)
            canvas.save()
            // Clipping to the unshifted track shows only the part of the ring that overlaps the
            // track. With dx 0 and dy 2, that is a 2 px strip along the top edge.
            canvas.clipPath(track)
            canvas.drawPath(shadow, shadowPaint)
            canvas.restore()
        }

        // Only the fill follows the drawable's alpha, and the shadow paint keeps the alpha it was
        // built with.
        override fun setAlpha(alpha: Int) {
            fillPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            fillPaint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
