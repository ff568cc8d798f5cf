package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * A loading indicator: an icon in the middle that pulses while the bar is active.
 */
internal class ProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** While true, the pulse starts again each time it ends. */
    var active = false

    /** The asset key of the icon shown. */
    var iconKey: String? = null
        private set

    private val iconView = ImageView(context).also {
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setIconDrawable(drawable: Drawable, key: String) {
        iconKey = key
        iconView.setImageDrawable(drawable)
    }
}
