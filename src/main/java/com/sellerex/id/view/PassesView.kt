/*
 * Shows a row of identical square images, as many as count asks for but no more than fit in the
 * view's width. The count and spacing setters and onSizeChanged all call relayoutChildren, which
 * adds or removes ImageView children to reach that number and sets their half-spacing margins.
 * srcKey is applied to every current image and to each one added later. When children are added,
 * the view measures and lays itself out again at its current size so the new images get bounds at
 * once.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.sellerex.id.ui.binding.setUrlAvatarImage
import com.sellerex.id.util.marginParams
import kotlin.math.min

internal class PassesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
    }

    var count: Int = 0
        set(value) {
            if (field != value) {
                field = value
                // A count change also requests layout so onMeasure can grow or shrink the desired
                // width.
                relayoutChildren()
                requestLayout()
            }
        }

    var srcKey: String? = null
        set(value) {
            if (field != value) {
                field = value

                // A null key leaves the images showing whatever they had.
                if (value != null) {
                    getChildImages().forEach { imageView ->
                        imageView.setUrlAvatarImage(value)
                    }
                }
            }
        }

    var spacing: Int = 0
        set(value) {
            if (field != value) {
                field = value
                relayoutChildren()
            }
        }

    private fun getChildImages(): List<ImageView> {
        // Children that are not ImageViews are skipped, so they are never counted, re-margined or
        // removed here.
        return (0 until childCount).mapNotNull { i ->
            getChildAt(i)
        }.mapNotNull { it as? ImageView }
    }

    // Unless its width is fixed, the view asks for the room of count square icons and the spacing
    // between them, as it lays them out only in the room it has.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val side = (MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom).coerceAtLeast(0)
        // Height 40 with no padding gives side 40; count 3 with spacing 8 needs 3 * 40 + 2 * 8 =
        // 136, and count 0 needs only the padding because the gap count cannot go below 0.
        val needed = paddingLeft + paddingRight + count * side + (count - 1).coerceAtLeast(0) * spacing
        super.onMeasure(if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) widthMeasureSpec
            else MeasureSpec.makeMeasureSpec(resolveSize(needed, widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        relayoutChildren()
    }

    private fun relayoutChildren() {
        val verticalSpace = height - paddingTop - paddingBottom
        val horizontalSpace = width - paddingLeft - paddingRight

        // n squares of side verticalSpace need n * side + (n - 1) * spacing; solving for n gives
        // the division below. Width 100, side 20, spacing 10 gives 110 / 30 = 3, using 80 px,
        // while 4 would need 110.
        val maxCount = if (verticalSpace <= 0 || horizontalSpace <= 0) {
            0
        } else {
            (horizontalSpace + spacing) / (verticalSpace + spacing)
        }

        val validCount = min(count, maxCount)
        val children = getChildImages()

        // When the child count already equals validCount, neither branch runs and margins stay as
        // they are.
        if (children.size < validCount) {
            // Existing children are no longer last, so each gets a right margin; the first still
            // has no left margin.
            children.forEachIndexed { index, it ->
                it.applyMargins(index == 0, false)
            }

            (children.size until validCount).forEach { i ->
                val imageView = ImageView(context).apply {
                    // Each new image is a square sized from the current inner height.
                    layoutParams = LinearLayout.LayoutParams(verticalSpace, verticalSpace)

                    applyMargins(i == 0, i == validCount - 1)

                    scaleType = ImageView.ScaleType.FIT_CENTER
                    addView(this)
                }

                srcKey?.also { key ->
                    imageView.setUrlAvatarImage(key)
                }
            }

            // Measures and places the added views at the current bounds now rather than waiting
            // for another layout pass.
            remeasureAndLayout()
        } else if (children.size > validCount) {
            // Images beyond validCount are removed from the end of the row.
            children.drop(validCount).forEach { imageView ->
                removeView(imageView)
            }

            children.take(validCount).forEachIndexed { index, view ->
                view.applyMargins(index == 0, index == validCount - 1)
            }
        }
    }

    private fun ImageView.applyMargins(isFirst: Boolean, isLast: Boolean) {
        marginParams?.also { marginParams ->
            // Set on every call, as a child that became first or last keeps no old margin.
            marginParams.leftMargin = if (!isFirst) spacing / 2 else 0
            // Each neighbour contributes half the spacing, so the gap between two adjacent images
            // is built from both their margins.
            marginParams.rightMargin = if (!isLast) spacing / 2 else 0

            layoutParams = marginParams
        }
    }

    private fun remeasureAndLayout() {
        measure(
            MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )

        // Reuses the current bounds, so the parent sees no change in size.
        layout(left, top, right, bottom)
    }
}
