package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.sellerex.id.util.DensityValues

class WidthAdjustingMultilineButton @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) : AppCompatButton(context, attrs, defStyleAttr) {
    private var initialTextSize: Float? = null

    /**
     * Each new text restores the first recorded size, undoing any shrink from earlier measures.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        initialTextSize?.also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Only the first call records the size. Later shrinking calls from onMeasure leave it as
        // is. It is in px, matching the restore unit.
        if (initialTextSize == null) {
            initialTextSize = textSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // check if we are measuring with specific contraints from parent to begin with
        if (widthMode != View.MeasureSpec.UNSPECIFIED && lineCount > 1) {

            var textSize = textSize
            // A size from a style or theme never went through setTextSize: it is recorded here,
            // before the first shrink.
            if (initialTextSize == null) {
                initialTextSize = textSize
            }
            val min = 10 * DensityValues.density // minimum font size
            val step = 1 * DensityValues.density // decrease font size by this much at a time

            // Decrease the text size until the text fits within the given width, or we hit the limit
            while (textSize > min && lineCount > 1) {
                val textLayout = layout
                // Without a layout there is nothing to inspect, so shrinking stops.
                if (textLayout == null || !textLayout.hasLineNotEndingInSpace()) {
                    break
                }
                textSize -= step
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }

        if (widthMode == View.MeasureSpec.AT_MOST && lineCount > 1) {

            // Attempt to adjust to the widest line
            val textLayout = layout
            if (textLayout != null) {
                val maxLineWidth = textLayout.maxLineWidth()
                val adjustedWidth = Math.ceil(maxLineWidth.toDouble()).toInt() + compoundPaddingLeft + compoundPaddingRight
                val adjustedWidthSpec = View.MeasureSpec.makeMeasureSpec(adjustedWidth, View.MeasureSpec.AT_MOST)
                super.onMeasure(adjustedWidthSpec, heightMeasureSpec)
            }
        }
    }
}
