/*
 * Draws one drawable that slides along one axis of the view as progress changes and is centred on
 * the other axis. The progress setter and onRtlPropertiesChanged move it only along the main axis,
 * passing Integer.MIN_VALUE so the cross-axis bounds from the last layoutIndicator call are kept,
 * while onSizeChanged recomputes both axes. Bounds are measured from the padded corner, since
 * onDraw translates the canvas by the left and top padding before drawing. setIndicator,
 * verifyDrawable, drawableStateChanged and jumpDrawablesToCurrentState together keep the
 * drawable's callback and state tied to this view.
 */
package com.sellerex.id.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.sellerex.id.R

/**
 * A stripped-down, minimal `ProgressBar`-like view that positions its indicator drawable by a
 * continuous floating-point `progress`, clamped to [0.0, 1.0] for positioning. Values between
 * -0.5 and 0.0 fade the indicator out.
 */
internal class FlowPhaseIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0): View(context, attrs, defStyleAttr) {

    private var indicator: Drawable? = null

    private var orientation: Int = LinearLayout.HORIZONTAL

    private var rtl: Boolean

    var progress: Float = 0.0f
        set(value) {
            field = value

            // With no indicator only the value is stored; onSizeChanged later positions a drawable
            // from it.
            indicator?.also {
                it.alpha = when {
                    value >= 0.0f && value <= 1.0f -> 255
                    // Fades linearly over the negative half: progress -0.25 gives (1 - 0.5) * 255
                    // = 127, and -0.5 gives 0. Values above 1 or below -0.5 hide the drawable.
                    value >= -0.5f && value <= 0.0f -> ((1.0f - (progress * -2.0f)) * 255.0f).toInt()
                    else -> 0
                }
                when (orientation) {
                    LinearLayout.VERTICAL -> positionVertical(height, it, Integer.MIN_VALUE)
                    else -> positionHorizontal(width, it, Integer.MIN_VALUE)
                }
                invalidate()
            }
        }

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.FlowPhaseIndicator, defStyleAttr, defStyleRes).also { a: TypedArray ->
            try {
                setIndicator(a.getDrawable(R.styleable.FlowPhaseIndicator_indicator))
                orientation = a.getInteger(R.styleable.FlowPhaseIndicator_android_orientation, LinearLayout.HORIZONTAL)
            } finally {
                a.recycle()
            }
        }
        // Cached so onRtlPropertiesChanged repositions the drawable only when the direction
        // actually flips.
        rtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
    }

    private fun setIndicator(drawable: Drawable?) {
        // Set only when a different drawable replaces an existing one, so the first call from init
        // skips the layout and state steps below and relies on onSizeChanged to position the
        // drawable.
        var needsUpdate = false

        indicator?.also { oldIndicator ->
            if (oldIndicator !== drawable) {
                needsUpdate = true
                // Detached so the old drawable can no longer invalidate or schedule work on this
                // view.
                oldIndicator.callback = null
            }
        }

        drawable?.also { newIndicator ->
            newIndicator.callback = this

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canResolveLayoutDirection()) {
                newIndicator.setLayoutDirection(layoutDirection)
            }

            indicator?.also { oldIndicator ->
                if (needsUpdate && (newIndicator.intrinsicWidth != oldIndicator.intrinsicWidth ||
                                newIndicator.intrinsicHeight != oldIndicator.intrinsicHeight)) {
                    // onMeasure uses the intrinsic height, so a size change needs a new measure
                    // pass.
                    requestLayout()
                }
            }
        }

        indicator = drawable
        invalidate()

        if (needsUpdate) {
            layoutIndicator(width, height)

            drawable?.also { newIndicator ->
                if (newIndicator.isStateful) {
                    // A newly attached stateful drawable takes on the view's current drawable
                    // state.
                    newIndicator.setState(drawableState)
                }
            }
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Lets invalidations and animation frames from the indicator, whose callback is this view,
        // be accepted.
        return who === indicator || super.verifyDrawable(who)
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        indicator?.jumpToCurrentState()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()

        indicator?.also {
            if (it.isStateful && it.setState(drawableState)) {
                invalidateDrawable(it)
            }
        }
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        layoutIndicator(width, height)
    }

    private fun layoutIndicator(w: Int, h: Int) {
        when (orientation) {
            LinearLayout.VERTICAL -> {
                // Centres the drawable across the main axis: width 50 with 5 px padding on each
                // side leaves 40, so a 16 px wide drawable gets left edge 12.
                val hSpace = w - paddingLeft - paddingRight
                indicator?.also{ d -> positionVertical(h, d, (hSpace - d.intrinsicWidth) / 2)}
            }
            else -> {
                val vSpace = h - paddingTop - paddingBottom
                indicator?.also{ d -> positionHorizontal(w, d, (vSpace - d.intrinsicHeight) / 2)}
            }
        }


    }

    private fun positionHorizontal(w: Int, d: Drawable, vPosition: Int) {
        val hSpace = w - paddingLeft - paddingRight
        val intrinsicWidth = d.intrinsicWidth
        val intrinsicHeight = d.intrinsicHeight
        // Width 200 with 10 px side padding and a 20 px drawable leaves 160 px of travel; the +0.5
        // below rounds, so progress 0.5 gives left edge 80.
        val availableWidth = hSpace - intrinsicWidth
        val clampedProgress = progress.coerceIn(0.0f, 1.0f)
        // Horizontal travel is mirrored in RTL: progress 0.25 puts the left edge at 40 in LTR and
        // at 0.75 * 160 = 120 in RTL.
        val p = if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) 1.0f - clampedProgress else clampedProgress
        val l = (p * availableWidth + 0.5f).toInt()
        val t: Int
        val b: Int
        // Integer.MIN_VALUE means keep the current top and bottom; any other value places the
        // drawable at that top with its intrinsic height.
        if (vPosition ==  Integer.MIN_VALUE) {
            val bounds = d.bounds
            t = bounds.top
            b = bounds.bottom
        } else {
            t = vPosition
            b = vPosition + intrinsicHeight
        }

        d.setBounds(l, t, l + intrinsicWidth, b)
    }

    private fun positionVertical(h: Int, d: Drawable, hPosition: Int) {
        val vSpace = h - paddingTop - paddingBottom
        val intrinsicWidth = d.intrinsicWidth
        val intrinsicHeight = d.intrinsicHeight
        val availableHeight = vSpace - intrinsicHeight
        val clampedProgress = progress.coerceIn(0.0f, 1.0f)
        // Vertical travel is not mirrored for RTL; progress 0 puts the drawable at the top of the
        // padded area.
        val t = (clampedProgress * availableHeight + 0.5f).toInt()
        val l: Int
        val r: Int
        if (hPosition == Int.MIN_VALUE) {
            val bounds = d.bounds
            l = bounds.left
            r = bounds.right
        } else {
            l = hPosition
            r = hPosition + intrinsicWidth
        }

        d.setBounds(l, t, r, t + intrinsicHeight)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        indicator?.also { d ->
            val saveCount = canvas.save()

            // Moves the origin to the padded corner, the frame in which the position methods
            // compute bounds.
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            d.draw(canvas)

            canvas.restoreToCount(saveCount)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var dw = 0
        var dh = 0

        indicator?.also {
            dh = it.intrinsicHeight
        }

        // Only padding adds to the desired width, while the desired height is the drawable's
        // intrinsic height plus padding; resolveSizeAndState then fits both to the parent's specs.
        dw += paddingLeft + paddingRight
        dh += paddingTop + paddingBottom

        val measuredWidth = View.resolveSizeAndState(dw, widthMeasureSpec, 0)
        val measuredHeight = View.resolveSizeAndState(dh, heightMeasureSpec, 0)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)

        val nowRtl = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL
        if (rtl != nowRtl) {
            rtl = nowRtl

            indicator?.also { d ->
                when (orientation) {
                    LinearLayout.VERTICAL -> positionVertical(height, d, Integer.MIN_VALUE)
                    else -> positionHorizontal(width, d, Integer.MIN_VALUE)
                }
                invalidate()
            }
        }
    }
}
