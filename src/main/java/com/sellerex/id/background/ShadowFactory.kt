package com.sellerex.id.background

import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

object ShadowFactory {
    /**
     * Which corners of a list cell are rounded: all, the top two, the bottom two, or none.
     */
    enum class CornerPosition { FULL, TOP, BOTTOM, MIDDLE }

    /**
     * A blurred rounded-rect shadow that fills its bounds less half the blur on each covered edge.
     */
    fun createShadow(resources: Resources, color: Int, blurRadius: Float, spread: Float, shape: CornerPosition): Drawable? =
            BlurredShape(color, blurRadius, spread, shape)

    private class BlurredShape(color: Int, private val blurRadius: Float, private val cornerRadius: Float, private val shape: CornerPosition) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            if (blurRadius > 0) maskFilter = BlurMaskFilter(blurRadius / 2, BlurMaskFilter.Blur.NORMAL)
        }
        private val path = Path()

        override fun draw(canvas: Canvas) {
            val inset = blurRadius / 2
            val roundTop = shape == CornerPosition.FULL || shape == CornerPosition.TOP
            val roundBottom = shape == CornerPosition.FULL || shape == CornerPosition.BOTTOM
            // An open edge runs past the bounds so its blur does not show at the joint with the next cell.
            val rect = RectF(bounds.left + inset, if (roundTop) bounds.top + inset else bounds.top - blurRadius,
                    bounds.right - inset, if (roundBottom) bounds.bottom - inset else bounds.bottom + blurRadius)
            val top = if (roundTop) cornerRadius else 0f
            val bottom = if (roundBottom) cornerRadius else 0f
            path.reset()
            path.addRoundRect(rect, floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom), Path.Direction.CW)
            canvas.drawPath(path, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }
}
