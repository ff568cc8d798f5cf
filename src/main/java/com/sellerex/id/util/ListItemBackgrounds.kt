/*
 * Styles one row of a grouped list so the rows together look like a single card. The background
 * and drop shadow choose their rounded corners by whether the row is alone, first, last or in
 * between. Only the outer rows get spacing margins, and only the last row gets bottom padding.
 */
package com.sellerex.id.util

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.background.ShadowFactory.CornerPosition
import com.sellerex.id.background.addDropShadow

fun applyBackground(view: View?, isFirst: Boolean, isLast: Boolean, topSpacingPx: Int, bottomSpacingPx: Int) {
    if (view == null) return

    val singleCell = isFirst && isLast
    when {
        singleCell -> {
            view.setBackgroundResource(R.drawable.list_container_pressable)
            view.addDropShadow()
        }
        isFirst -> {
            view.setBackgroundResource(R.drawable.list_container_top_pressable)
            view.addDropShadow(shape = CornerPosition.TOP)
        }
        isLast -> {
            view.setBackgroundResource(R.drawable.list_container_bottom_pressable)
            view.addDropShadow(shape = CornerPosition.BOTTOM)
        }
        else -> {
            view.setBackgroundResource(R.drawable.list_container_middle_pressable)
            view.addDropShadow(shape = CornerPosition.MIDDLE)
        }
    }

    view.marginParams?.apply {
        // Positions that do not match get 0 instead of being skipped, which clears any margin the
        // view kept from an earlier call.
        this.topMargin = topSpacingPx.takeIf { isFirst } ?: 0
    }
    view.marginParams?.apply {
        this.bottomMargin = bottomSpacingPx.takeIf { isLast } ?: 0
    }
    // setPadding also resets the other three sides to 0, and only the last row's bottom padding is
    // set, to the floating-element thickness.
    view.setPadding(0, 0, 0, view.resources.getDimensionPixelSize(R.dimen.floating_element_thickness).takeIf { isLast } ?: 0)
}
