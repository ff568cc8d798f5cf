/*
 * Returns the head_shadow_width dimension as whole pixels, read from resources on each call.
 */
package com.sellerex.id.ui

import com.sellerex.id.R

internal class HeadShadowWidthProvider(private val activity: MainActivity) : () -> Int {
    override fun invoke(): Int = activity.getResources().getDimensionPixelSize(R.dimen.head_shadow_width)
}
