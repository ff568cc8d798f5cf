package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose bitmaps are drawn filtered and anti-aliased, so their edges stay smooth
 * while the view is rotated or scaled, as by animateIcon.
 */
internal class EdgeAntialiasingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun setImageDrawable(drawable: Drawable?) {
        (drawable as? BitmapDrawable)?.apply {
            setAntiAlias(true)
            isFilterBitmap = true
        }
        super.setImageDrawable(drawable)
    }

    /**
     * Wiggles the icon: it turns by the given degrees to one side, then the other, and back.
     */
    fun animateIcon(degrees: Int) {
        animate().cancel()
        rotation = 0f
        animate().rotation(degrees.toFloat()).setDuration(WIGGLE_STEP_MILLIS).withEndAction {
            animate().rotation(-degrees.toFloat()).setDuration(2 * WIGGLE_STEP_MILLIS).withEndAction {
                animate().rotation(0f).setDuration(WIGGLE_STEP_MILLIS).start()
            }.start()
        }.start()
    }

    private companion object {
        const val WIGGLE_STEP_MILLIS = 80L
    }
}
