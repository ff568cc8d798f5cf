/*
 * Draws a white stroked checkmark from three points in a 40dp box and lets a caller animate it.
 * updatePath rebuilds a partly drawn, scaled stroke for a progress value, and updateColor folds
 * the separate progress fade into the drawable alpha. Setting progress, directly or through
 * setAlphaProgress, does not touch the paint, so updateColor or refreshColor must follow before
 * the change shows.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import kotlin.math.roundToInt

internal class CheckmarkDrawable : Drawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 3f * DensityValues.density
        color = 0xFFFFFFFF.toInt()
    }
    /**
     * Corners of the checkmark in pixels: the short stroke runs from the first to the second
     * point, the long one from the second to the third.
     */
    private val points = arrayOf(
            PointF(11f * DensityValues.density, 20.122305f * DensityValues.density),
            PointF(17.517258f * DensityValues.density, 26.639563f * DensityValues.density),
            PointF(30.350254f * DensityValues.density, 14f * DensityValues.density))

    /**
     * Starts as the full checkmark, so it draws complete until updatePath is first called.
     */
    private val path = Path().apply {
        moveTo(points[0])
        lineTo(points[1])
        lineTo(points[2])
    }
    private val matrix = Matrix()
    private var alpha = 255
    internal var progress = 1f
    internal var animator: ValueAnimator? = null

    internal fun updatePath(t: Float) {
        // The first 32% of t draws the short stroke and the remaining 68% the long one; at t =
        // 0.5, leftProgress clamps to 1 and rightProgress is 0.18 / 0.68, about 0.26.
        val leftProgress = (t / 0.32f).let { if(it < 0f) 0f else if(it > 1f) 1f else it }
        val rightProgress = ((t - 0.32f) / 0.68f).let { if (it < 0f) 0f else if (it > 1f) 1f else it }

        with (path) {
            rewind()
            moveTo(points[0])
            lerpLineTo(points[0], points[1], leftProgress)
            if (rightProgress > 0f) {
                lerpLineTo(points[1], points[2], rightProgress)
            }

            // Shrinks from double size at t = 0 to normal at t = 1 about the box centre. The path
            // is rebuilt from unscaled points on each call, so the scale never compounds, and the
            // stroke width is scaled by hand because transforming a path does not change the
            // paint.
            val scale = 2f - t
            paint.strokeWidth = 3f * DensityValues.density * scale

            matrix.setScale(scale, scale, intrinsicWidth * 0.5f, intrinsicHeight * 0.5f)
            transform(matrix)
        }
    }

    internal fun updateColor() {
        // For example alpha 255 at progress 0.5 gives 127.5, which rounds to 128.
        val alpha = (this.alpha * progress).roundToInt()
        paint.color = ColorUtils.setAlphaComponent(paint.color, alpha)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        if(this.alpha != alpha) {
            this.alpha = alpha
            updateColor()
            invalidateSelf()
        }
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getColorFilter(): ColorFilter? {
        return paint.colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return (40f * DensityValues.density).roundToInt()
    }

    override fun getIntrinsicHeight(): Int {
        return (40f * DensityValues.density).roundToInt()
    }

    companion object {
        fun refreshColor(drawable: CheckmarkDrawable) {
            drawable.updateColor()
        }

        fun setPathProgress(drawable: CheckmarkDrawable, progress: Float) {
            drawable.updatePath(progress)
        }

        fun setAlphaProgress(drawable: CheckmarkDrawable, progress: Float) {
            drawable.progress = progress
        }
    }
}
