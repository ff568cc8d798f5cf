/*
 * Draws a 1 dp translucent white line from points[0] to points[1] and animates it growing from the
 * first point. By default, create places a horizontal line across the middle of a 40 dp box.
 * Points are in intrinsic pixel space, and onBoundsChange builds a matrix that updatePath applies
 * each time the path is rebuilt. animate cancels any running animator, resets the path to zero
 * length and starts a new one. PolylineUpdateListener then calls setProgress and invalidates on
 * every frame.
 */
package com.sellerex.id.ui.profile_v1

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.DecelerateInterpolator
import com.sellerex.id.util.withAlpha
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo
import kotlin.math.roundToInt

/**
 * points must hold at least two entries, because both construction and updatePath index 0 and 1.
 * Any further points are not drawn.
 */
class PolylineDrawable(private val points: Array<PointF>) : Drawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.BUTT
        strokeWidth = 1f * DensityValues.density
        color = withAlpha(Color.WHITE, 0.18f)
    }

    /**
     * The initial path spans the full segment and has not yet been passed through the matrix. It
     * is drawn until updatePath first runs.
     */
    private val path = Path().apply {
        moveTo(points[0])
        lineTo(points[1])
    }

    private val matrix = Matrix()
    private var animator: ValueAnimator? = null
    private var alpha = 255

    /**
     * Safe to call repeatedly: the previous animator is cancelled first, so only one drives the
     * path.
     */
    fun animate() {
        animator?.run {
            cancel()
            animator = null
        }
        // Collapses the line to zero length and repaints before the 400 ms start delay, so nothing
        // shows during the delay.
        updatePath(0f)
        invalidateSelf()
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            startDelay = 400L
            duration = 660L
            addUpdateListener(PolylineUpdateListener(this@PolylineDrawable))
        }
        animator.start()
        // Stored so a later animate call can cancel this run.
        this.animator = animator
    }

    /**
     * Rebuilds the path for progress in 0..1 using lerpLineTo from points[0] toward points[1],
     * then maps the result through the bounds matrix.
     */
    private fun updatePath(progress: Float) {
        path.rewind()
        path.moveTo(points[0])
        path.lerpLineTo(points[0], points[1], progress)
        path.transform(matrix)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    /**
     * Only 18 percent of the requested alpha goes to the paint, for example 200 gives 36. The
     * unscaled value is kept for getAlpha.
     */
    override fun setAlpha(alpha: Int) {
        if (this.alpha != alpha) {
            this.alpha = alpha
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

    override fun getIntrinsicHeight(): Int = (40 * DensityValues.density).roundToInt()

    override fun getIntrinsicWidth(): Int = (40 * DensityValues.density).roundToInt()

    /**
     * FILL scales x and y independently. At density 2, the source is 80 by 80, so bounds 160 wide
     * and 80 high double x only, and the default line runs from (0,40) to (160,40). Only the
     * matrix changes here; the path picks it up at the next updatePath.
     */
    override fun onBoundsChange(bounds: Rect) {
        val source = RectF(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
        val destination = RectF(bounds)
        matrix.setRectToRect(source, destination, Matrix.ScaleToFit.FILL)
    }

    companion object {
        /**
         * Two points at half height, from the left edge to the right edge of the 40 dp box.
         */
        fun create(): PolylineDrawable = PolylineDrawable(
            arrayOf(
                PointF(0f, 20f * DensityValues.density),
                PointF(40f * DensityValues.density, 20f * DensityValues.density)
            )
        )

        /**
         * Static entry point used by PolylineUpdateListener to set the path progress.
         */
        @JvmStatic
        fun setProgress(drawable: PolylineDrawable, progress: Float) {
            drawable.updatePath(progress)
        }
    }
}
