/*
 * Clips its children's drawing to the alpha of a mask drawable rendered into a bitmap the size of
 * the view. setMask or setMaskKey stores a fresh copy of the drawable, and the bitmap is rebuilt
 * from it both then and whenever onSizeChanged reports a non-zero size, since it cannot be drawn
 * before the view is measured. dispatchDraw draws the children first and then the bitmap with
 * DST_IN, keeping each child pixel only as far as the mask is opaque there.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

/**
 * Masks its children with a drawable, composited with [PorterDuff.Mode.DST_IN] and sized to the
 * view's measured width/height.
 *
 * The mask can be set directly or loaded by key through the [R.styleable.MaskedFrameLayout_maskKey]
 *    attribute.
 */
open class MaskedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int =  0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var maskDrawable: Drawable? = null
    private var maskBitmap: Bitmap? = null
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = false
        xfermode = this@MaskedFrameLayout.xfermode
    }

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MaskedFrameLayout,
            defStyleAttr,
            defStyleRes
        ).also { a ->
            try {
                a.getString(R.styleable.MaskedFrameLayout_maskKey)?.also { maskKey ->
                    setMaskKey(maskKey)
                }
            } finally {
                a.recycle()
            }
        }

        // DST_IN is applied inside the view's own layer, so only this view's pixels are masked;
        // the layer is hardware-backed from API 28 and software below.
        setLayerType(if (Build.VERSION.SDK_INT >= 28) {
            LAYER_TYPE_HARDWARE
        } else {
            LAYER_TYPE_SOFTWARE
        }, null)
    }

    private fun createMaskBitmap(maskDrawable: Drawable?): Bitmap? {
        // Returns null before the first measure pass; onSizeChanged builds the bitmap once a size
        // is known.
        if (maskDrawable == null || measuredWidth <= 0 || measuredHeight <= 0) {
            return null
        }

        val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        maskDrawable.setBounds(0, 0, measuredWidth, measuredHeight)
        maskDrawable.draw(canvas)

        return bitmap
    }

    fun setMaskKey(key: String) {
        val weakThis = WeakReference<MaskedFrameLayout>(this)
        // The callback holds only a weak reference, so a pending load does not keep the view alive
        // and its result is dropped if the view is gone.
        SupercellId.sharedServices.localization.loadAsset(key) { drawable, _ ->
            weakThis.get()?.setMask(drawable)
        }
    }

    fun setMask(mask: Drawable?) {
        val constantState = mask?.constantState
        // newDrawable gives an instance separate from the caller's, so setBounds in
        // createMaskBitmap does not change it; a drawable without a constant state clears the
        // mask.
        maskDrawable = constantState?.newDrawable()
        replaceMaskBitmap(createMaskBitmap(maskDrawable))
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w > 0 && h > 0) {
            replaceMaskBitmap(createMaskBitmap(maskDrawable))
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        maskBitmap?.also { maskBitmap ->
            paint.xfermode = xfermode
            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint)
            // Cleared after drawing and set again before each mask draw.
            paint.xfermode = null
        }
    }

    private fun replaceMaskBitmap(newBitmap: Bitmap?) {
        maskBitmap?.also { maskBitmap ->
            if (!maskBitmap.isRecycled) {
                // Releases the old bitmap's memory at once, after which the field points at the
                // new bitmap or null.
                maskBitmap.recycle()
            }
        }
        maskBitmap = newBitmap
    }
}
