/*
 * Wraps a view's current background in a ShadowDrawable whose shadow comes from ShadowFactory,
 * unless the background already is one, so repeated calls do not stack shadows. The blur is
 * widened by 1.4, the sides get half of it, and top and bottom are shifted by offsetY, but only
 * for the edges the shape covers.
 */
package com.sellerex.id.background

import android.view.View
import androidx.core.view.ViewCompat
import com.sellerex.id.background.ShadowFactory.CornerPosition
import kotlin.math.roundToInt

fun View.addDropShadow(color: Int = 0x14000000, blurRadius: Float = ShadowDrawable.blurRadius, offsetY: Float = ShadowDrawable.offsetY, spread: Float = ShadowDrawable.spread, shape: CornerPosition = CornerPosition.FULL) {
    val realBlurRadius = blurRadius * 1.4f
    val shadow = ShadowFactory.createShadow(resources, color, realBlurRadius, spread, shape)
    // Nothing is changed when the factory returns null.
    shadow?.run {
        if (this@addDropShadow.background !is ShadowDrawable) {
            val halfBlurRadius: Int = (realBlurRadius / 2.0f).roundToInt()
            // With defaults at density 1: blur 8 becomes 11.2, sides round 5.6 to 6, top is 5.6 −
            // 3 rounding to 3 and bottom 5.6 + 3 rounding to 9; edges outside the shape get 0.
            val top: Int = if (shape == CornerPosition.FULL || shape == CornerPosition.TOP) (realBlurRadius / 2.0f - offsetY).roundToInt() else 0
            val bottom: Int = if (shape == CornerPosition.FULL || shape == CornerPosition.BOTTOM) (realBlurRadius / 2.0f + offsetY).roundToInt() else 0
            val shadowDrawable = ShadowDrawable(this@addDropShadow.background, this, halfBlurRadius, halfBlurRadius, top, bottom)
            ViewCompat.setBackground(this@addDropShadow, shadowDrawable)
        }
    }
}
