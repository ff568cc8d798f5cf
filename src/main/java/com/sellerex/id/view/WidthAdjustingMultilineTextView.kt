package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.sellerex.id.util.DensityValues
import kotlin.math.ceil

/**
 * TextView that shrinks multiline text under a width limit, then narrows itself to its widest
 * line.
 */
class WidthAdjustingMultilineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = android.R.attr.textViewStyle) : AppCompatTextView(context, attrs, defStyle) {

    private var initialTextSize: Float? = null

    /**
     * The size is recorded before the first text and restored before each new text, so an earlier
     * shrink does not carry over.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (initialTextSize == null) {
            initialTextSize = textSize
        }
        initialTextSize?.also {
            if (textSize != it) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            }
        }
        super.setText(text, type)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)

        // check if we are measuring with specific constrains from parent to begin with
        if (widthMode != View.MeasureSpec.UNSPECIFIED && lineCount > 1) {
            var textSize = textSize
            val minTextSize = 10 * DensityValues.density
            // The text shrinks 1 px per pass while lineCount exceeds maxLines or a line does not
            // end in a space, stopping at 10 dp. A null layout alone does not stop the loop.
            while (textSize > minTextSize && (lineCount > TextViewCompat.getMaxLines(this) || layout?.hasLineNotEndingInSpace() == true)) {
                // Shrink the text by one pixel and measure again
                setTextSize(TypedValue.COMPLEX_UNIT_PX, --textSize)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        } else if (initialTextSize?.let { textSize != it } == true) {
            // Required to allow textSize to bounce back in the case the widthMeasureSpec is UNSPECIFIED
            // and the previous call to onMeasure scaled down.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSize!!)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        if (widthMode == View.MeasureSpec.AT_MOST && lineCount > 1) {

            // Attempt to adjust to the widest line
            val textLayout = layout
            if (textLayout != null) {
                val widestLineWidthPlusPadding = (ceil(textLayout.maxLineWidth().toDouble()) + compoundPaddingLeft + compoundPaddingRight).toInt()
                val adjustedWidthSpec = MeasureSpec.makeMeasureSpec(widestLineWidthPlusPadding, MeasureSpec.AT_MOST)
                super.onMeasure(adjustedWidthSpec, heightMeasureSpec)
            }
        }
    }

}
