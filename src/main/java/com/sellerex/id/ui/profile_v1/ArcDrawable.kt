/*
 * Draws two 1 dp white half-circle arcs that meet to form a ring inside a 40 dp box, and lets an
 * animation grow them from nothing to a full circle. A caller sets progress through the static
 * setProgress, which rebuilds both paths. setProgress never calls invalidateSelf, so
 * ArcUpdateListener invalidates after each update. Alpha set on the drawable is scaled before it
 * reaches the paint.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.sellerex.id.util.withAlpha
import com.sellerex.id.util.DensityValues
import kotlin.math.roundToInt

class ArcDrawable : Drawable() {
    /**
     * One shared paint strokes both arcs, so alpha and color-filter changes affect the whole ring
     * at once.
     */
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 1f * DensityValues.density
        color = withAlpha(Color.WHITE, 0.18f)
    }

    private val upperArcPath = Path().apply {
        // The oval spans 1 dp to 39 dp, not 0 to 40, so the centred 1 dp stroke stays inside the
        // 40 dp intrinsic box.
        val rect = RectF(1f * DensityValues.density, 1f * DensityValues.density, 39f * DensityValues.density, 39f * DensityValues.density)
        // With y pointing down, starting at 180 degrees (left) and sweeping +180 runs clockwise
        // over the top to the right side.
        arcTo(rect, 180f, 180f, true)
    }

    private val lowerArcPath = Path().apply {
        val rect = RectF(1f * DensityValues.density, 1f * DensityValues.density, 39f * DensityValues.density, 39f * DensityValues.density)
        // Starts at 0 degrees (right) and sweeps clockwise under the bottom back to the left,
        // completing the ring with the upper arc.
        arcTo(rect, 0f, 180f, true)
    }

    internal var animator: ValueAnimator? = null

    private var alpha = 255

    /**
     * Both sweeps scale linearly with progress and are not clamped. At 0.5 each arc covers 90
     * degrees: left to top, and right to bottom.
     */
    internal fun setProgress(progress: Float) {
        // rewind clears the old arc before the shorter or longer one is added; otherwise arcs
        // would pile up in the path.
        upperArcPath.rewind()
        upperArcPath.arcTo(RectF(1f * DensityValues.density, 1f * DensityValues.density, 39f * DensityValues.density, 39f * DensityValues.density), 180f, 180f * progress, true)
        lowerArcPath.rewind()
        lowerArcPath.arcTo(RectF(1f * DensityValues.density, 1f * DensityValues.density, 39f * DensityValues.density, 39f * DensityValues.density), 0f, 180f * progress, true)
    }

    /**
     * Paths sit at fixed coordinates and bounds are ignored, so the ring is drawn from the canvas
     * origin at intrinsic size.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawPath(upperArcPath, paint)
        canvas.drawPath(lowerArcPath, paint)
    }

    /**
     * The requested alpha is stored unscaled for getAlpha, and the paint gets only 18 percent of
     * it. Repeating the same value skips the repaint.
     */
    override fun setAlpha(alpha: Int) {
        if (this.alpha != alpha) {
            this.alpha = alpha
            // For example, 255 gives 45.9, which rounds to 46, and 128 gives 23.04, which rounds
            // to 23.
            val opacity = (alpha * 0.18f).roundToInt()
            paint.color = androidx.core.graphics.ColorUtils.setAlphaComponent(paint.color, opacity)
            invalidateSelf()
        }
    }

    override fun getAlpha(): Int = alpha

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getColorFilter(): ColorFilter? = paint.colorFilter

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * 40 dp in pixels; at density 2.5 that is 100.
     */
    override fun getIntrinsicHeight(): Int = (40 * DensityValues.density).roundToInt()

    override fun getIntrinsicWidth(): Int = (40 * DensityValues.density).roundToInt()

    companion object {
        // JvmStatic exposes this as a static entry point, which ArcUpdateListener uses to drive
        // the arcs.
        @JvmStatic
        fun setProgress(drawable: ArcDrawable, progress: Float) {
            drawable.setProgress(progress)
        }
    }
}
