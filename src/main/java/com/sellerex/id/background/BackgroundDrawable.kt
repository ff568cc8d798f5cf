package com.sellerex.id.background

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R

/**
 * The blue background of the ID window's head: a filled area inside the padding, with rounded top
 * corners of cornerRadius. setShown fades it in and out.
 */
class BackgroundDrawable(resources: Resources) : Drawable() {

    constructor(context: Context) : this(context.resources)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ResourcesCompat.getColor(resources, R.color.head_blue, null)
    }
    private val path = Path()
    private var shownAlpha = 1f
    private var alphaAnimator: ValueAnimator? = null

    var paddingLeft = 0
    var paddingTop = 0
    var paddingRight = 0
    var paddingBottom = 0

    var cornerRadius = 0f
        set(value) {
            if (field != value) {
                field = value
                layoutPath(bounds)
            }
        }

    /** True while the window is in front and animations are on. */
    var active = false
        set(value) {
            field = value
            invalidateSelf()
        }

    /** The title of the screen whose app icon casts its shadow on the head; null for none. */
    private var appIconTitle: String? = null

    fun setShown(shown: Boolean, animated: Boolean) {
        alphaAnimator?.cancel()
        val target = if (shown) 1f else 0f
        if (animated) {
            alphaAnimator = ValueAnimator.ofFloat(shownAlpha, target).apply {
                duration = 300L
                addUpdateListener {
                    shownAlpha = it.animatedValue as Float
                    invalidateSelf()
                }
                start()
            }
        } else {
            shownAlpha = target
            invalidateSelf()
        }
    }

    fun setAppIconShadow(title: String?, animated: Boolean) {
        appIconTitle = title
        invalidateSelf()
    }

    /** Rebuilds the filled shape for the given bounds and the current padding. */
    fun layoutPath(bounds: Rect) {
        val area = RectF((bounds.left + paddingLeft).toFloat(), (bounds.top + paddingTop).toFloat(),
                (bounds.right - paddingRight).toFloat(), (bounds.bottom - paddingBottom).toFloat())
        val r = cornerRadius
        path.rewind()
        path.addRoundRect(area, floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f), Path.Direction.CW)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        layoutPath(bounds)
    }

    override fun draw(canvas: Canvas) {
        paint.alpha = (255 * shownAlpha).toInt()
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        shownAlpha = alpha / 255f
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
