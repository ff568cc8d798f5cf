/*
 * Insets a drawable by the given edges and returns that same wrapped instance from getDrawable.
 */
package com.sellerex.id.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable

private class InsetDrawableWrapper(
        private val drawable: Drawable,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
) : InsetDrawable(drawable, left, top, right, bottom) {
    override fun getDrawable(): Drawable? = drawable
}
