/*
 * Draws a two-stroke check mark whose color follows the view state through a color state list, and
 * whose look setChecked drives. Animated checking grows the path from the first anchor point
 * through the second to the third, and animated unchecking fades the stroke out. applyColor builds
 * the paint alpha from the state color, the drawable alpha set by the host and the icon alpha set
 * by the animations, so each change to any of them is followed by applyColor.
 */
package com.sellerex.id.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.sellerex.id.R
import com.sellerex.id.util.DensityValues
import com.sellerex.id.util.lerpLineTo
import com.sellerex.id.util.lineTo
import com.sellerex.id.util.moveTo

import kotlin.math.roundToInt

class CheckmarkDrawable(context: Context) : Drawable() {
    companion object {
        /**
         * Share of the progress spent on the first, shorter stroke; the remaining 0.68 draws the
         * second.
         */
        const val THRESHOLD = 0.32f
    }

    private val paint: Paint
    private val anchorPoints: Array<PointF>
    private val path: Path
    /**
     * Falls back to plain black when the resource lookup returns null.
     */
    private val colorStateList: ColorStateList = ContextCompat.getColorStateList(context, R.color.black_disableable) ?: ColorStateList.valueOf(Color.BLACK)

    private var animator: ValueAnimator? = null
    private var color: Int = colorStateList.defaultColor
    private var drawableAlpha: Int = 0xFF
    private var iconAlpha: Int = 0xFF
    private var checked: Boolean = true

    init {
        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = 3f * DensityValues.density
            color = colorStateList.defaultColor
        }
        // Check mark corners in pixels, given in dp and scaled by density to sit inside the 38 dp
        // intrinsic box.
        anchorPoints = arrayOf(
                PointF(10f * DensityValues.density, 19.122305f * DensityValues.density),
                PointF(16.517258f * DensityValues.density, 25.639563f * DensityValues.density),
                PointF(29.350254f * DensityValues.density, 13f * DensityValues.density)
        )
        path = Path().apply {
            moveTo(anchorPoints[0])
            lineTo(anchorPoints[1])
            lineTo(anchorPoints[2])
        }
    }

    fun setChecked(checked: Boolean, animate: Boolean) {
        // Cancelling first stops an older animator from writing the path or icon alpha after this
        // call.
        animator?.cancel()
        animator = null
        this.checked = checked
        if (animate) {
            if (checked) {
                iconAlpha = 0xFF
                applyColor()
                // The icon turns opaque at once, then the path grows from nothing to the full
                // check mark over 250 ms.
                val newAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 250L
                    addUpdateListener { animator ->
                        updatePath(animator.animatedValue as? Float ?: 1f)
                        invalidateSelf()
                    }
                }
                newAnimator.start()
                animator = newAnimator
            }
            else {
                // Fades from the current icon alpha rather than from full, so an interrupted fade
                // does not jump back to opaque; the path is left as it is.
                val newAnimator = ValueAnimator.ofInt(iconAlpha, 0).apply {
                    duration = 200L
                    addUpdateListener { animator ->
                        iconAlpha = animator.animatedValue as? Int ?: 0xFF
                        applyColor()
                        invalidateSelf()
                    }
                }
                newAnimator.start()
                animator = newAnimator
            }
        }
        else {
            // Without animation the path is drawn whole, and only the alpha shows the state: 0
            // when unchecked, 255 when checked.
            updatePath(1f)
            iconAlpha = if (!this.checked) 0 else 0xFF
            applyColor()
            invalidateSelf()
        }
    }

    // The first stroke is drawn up to THRESHOLD, the second one during the rest of the progress.
    private fun updatePath(progress: Float) {
        // Example: progress 0.5 gives a first value of 0.5/0.32 = 1.56, clamped to 1, and a second
        // of (0.5 − 0.32)/0.68 ≈ 0.26, so the first stroke is complete and about a quarter of the
        // second is drawn.
        val firstLineProgress = (progress / THRESHOLD).coerceIn(0f, 1f)
        val secondLineProgress = ((progress - THRESHOLD) / (1f - THRESHOLD)).coerceIn(0f, 1f)
        path.rewind()
        path.moveTo(anchorPoints[0])
        path.lerpLineTo(anchorPoints[0], anchorPoints[1], firstLineProgress)
        if (secondLineProgress > 0f) {
            path.lerpLineTo(anchorPoints[1], anchorPoints[2], secondLineProgress)
        }
    }

    private fun applyColor() {
        // Multiplies the three alphas (each 0..255) and divides by 65025, so 255, 255 and 128 give
        // 128; the RGB bits of the state color are kept.
        paint.color = (((Color.alpha(color) * (drawableAlpha * iconAlpha)) / (255*255)) shl 24) or (color and 0xFFFFFF)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        if (drawableAlpha != alpha) {
            drawableAlpha = alpha
            applyColor()
            invalidateSelf()
        }
    }

    override fun getAlpha(): Int {
        return drawableAlpha
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getColorFilter(): ColorFilter? {
        return paint.colorFilter
    }

    override fun getIntrinsicHeight(): Int {
        return (38 * DensityValues.density).roundToInt()
    }

    override fun getIntrinsicWidth(): Int {
        return (38 * DensityValues.density).roundToInt()
    }

    override fun isStateful(): Boolean {
        return true
    }

    /**
     * Returns true only when the resolved color changed, which reports a visible change to the
     * caller of setState.
     */
    override fun onStateChange(state: IntArray?): Boolean {
        val newColor = colorStateList.getColorForState(state, colorStateList.defaultColor)
        if (newColor != color) {
            color = newColor
            applyColor()
            return true
        }
        return false
    }
}
