/*
 * Wraps a drawable and paints a second, shadow drawable behind it, with the shadow's bounds grown
 * past the wrapped drawable's by four per-side insets. Bounds and state changes go to the wrapped
 * drawable, and the shadow rectangle is rebuilt from the wrapped bounds both in onBoundsChange and
 * at every draw. Invalidation and scheduling requests from the wrapped drawable are passed on as
 * if they came from this drawable, so the host view receives them. A ShadowState holds both
 * drawables for constant-state copies, which rebuild each one from its own constant state and keep
 * the insets.
 */
package com.sellerex.id.background

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.sellerex.id.util.DensityValues

/**
 * Acts as the wrapped drawable's callback, so its invalidations reach whoever holds this drawable.
 */
class ShadowDrawable : Drawable, Drawable.Callback {

    /**
     * Owns both drawables; copies made through getConstantState get a new state with new drawable
     * instances.
     */
    private val state: ShadowState
    /**
     * Per-side amounts by which the shadow reaches past the wrapped bounds; left and top are
     * subtracted, right and bottom added.
     */
    private var left: Int = 0
    private var right: Int = 0
    private var top: Int = 0
    private var bottom: Int = 0

    companion object {
        /**
         * Multiplied by DensityValues.density on every read, so they follow its current value.
         */
        val blurRadius: Float
            get() = 8 * DensityValues.density

        val offsetY: Float
            get() = 3 * DensityValues.density

        val spread: Float
            get() = 12 * DensityValues.density
    }

    constructor (drawable: Drawable, shadowDrawable: Drawable, l: Int, r: Int, t: Int, b: Int) {
        this.left = l
        this.right = r
        this.top = t
        this.bottom = b
        this.state = ShadowState()
        this.state.drawable = drawable
        this.state.shadowDrawable = shadowDrawable
        // With null, the wrapped bounds are left alone and only the shadow rectangle is derived
        // from them.
        this.onBoundsChange(null)
        // Set last so the wrapped drawable's invalidations go through this wrapper.
        drawable.callback = this
    }

    /**
     * A copy keeps the insets of the drawable whose state it copies.
     */
    constructor (source: ShadowState, resources: Resources?) {
        this.left = source.owner.left
        this.right = source.owner.right
        this.top = source.owner.top
        this.bottom = source.owner.bottom
        // Being an inner class, the new state binds to this new drawable, so its owner and the
        // copied drawable's callback point here.
        this.state = ShadowState(source, null)
    }

    /**
     * Re-issued with this as the source, since the host only knows the wrapper.
     */
    override fun invalidateDrawable(who: Drawable) {
        callback?.invalidateDrawable(this)
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, whenMillis: Long) {
        callback?.scheduleDrawable(this, what, whenMillis)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        callback?.unscheduleDrawable(this, what)
    }

    /**
     * Merges this drawable's own flags, the flags stored at the last getConstantState, and those
     * of both inner drawables.
     */
    override fun getChangingConfigurations(): Int {
        return (super.getChangingConfigurations() or this.state.changingConfigs)
            .or(this.state.drawable?.changingConfigurations ?: 0)
            .or(this.state.shadowDrawable?.changingConfigurations ?: 0)
    }

    override fun draw(canvas: Canvas) {
        // The shadow extends past the wrapped drawable by the given insets
        state.drawable?.run {

            val bounds = bounds
            bounds?.apply {
                this@ShadowDrawable.state.shadowDrawable?.bounds = Rect(
                    left - this@ShadowDrawable.left,
                    top - this@ShadowDrawable.top,
                    right + this@ShadowDrawable.right,
                    bottom + this@ShadowDrawable.bottom)
            }
        }

        // Shadow first so the wrapped drawable paints over it.
        state.shadowDrawable?.draw(canvas)
        state.drawable?.draw(canvas)
    }

    override fun isStateful(): Boolean {
        // Only the wrapped drawable counts; the shadow never receives state.
        return this.state.drawable?.run { isStateful } ?: false
    }

    override fun onStateChange(stateSet: IntArray?): Boolean {
        return stateSet?.let { this.state.drawable?.setState(it) } ?: false
    }

    /**
     * Example: wrapped bounds (0, 0, 100, 50) with insets l=6, r=6, t=3, b=9 give shadow bounds
     * (-6, -3, 106, 59).
     */
    override fun onBoundsChange(bounds: Rect?) {
        bounds?.apply { state.drawable?.bounds = this }

        state.drawable?.run {
            val bounds = this.bounds
            bounds?.apply {
                this@ShadowDrawable.state.shadowDrawable?.bounds = Rect(
                    left - this@ShadowDrawable.left,
                    top - this@ShadowDrawable.top,
                    right + this@ShadowDrawable.right,
                    bottom + this@ShadowDrawable.bottom)
            }
        }
    }

    /**
     * Whether the wrapped drawable has a constant state is checked once and remembered; the
     * shadow's constant state is not checked here.
     */
    override fun getConstantState(): ConstantState? {
        this.state.run {
            if (!checkedConstantState) {
                canConstant = drawable?.constantState != null
                checkedConstantState = true
            }

            if (canConstant) {
                // Refreshed on every call so copies report the current configuration flags.
                changingConfigs = this@ShadowDrawable.changingConfigurations
                return this
            }
        }

        return null
    }

    /**
     * Copies take the source's drawables through their constant states; the wrapped copy gets the
     * caller's resources, the shadow copy none.
     */
    inner class ShadowState(source: ShadowState? = null, resources: Resources? = null) : Drawable.ConstantState() {
        var changingConfigs = 0
        var checkedConstantState = false
        var canConstant = false

        var drawable: Drawable? = null
        var shadowDrawable: Drawable? = null
        internal val owner: ShadowDrawable get() = this@ShadowDrawable

        init {
            source?.let {
                drawable = source.drawable?.constantState?.newDrawable(resources)
                shadowDrawable = source.shadowDrawable?.constantState?.newDrawable()
                // Binds the copied wrapped drawable to the drawable that owns this new state.
                drawable?.callback = this@ShadowDrawable
            }
        }

        /**
         * Resources are not passed on here; the copy constructor ignores them.
         */
        override fun newDrawable(): Drawable {
            return ShadowDrawable(this, null)
        }

        override fun getChangingConfigurations(): Int {
            return changingConfigs
        }

    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
