/*
 * Row showing a list of shop items as passes. Any two PassesRow values share one slot, and their
 * content differs when the two item lists are not equal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.Row

internal data class PassesRow(val passes: List<IdShopItem>) : Row {
    override val viewType: Int = R.layout.fragment_game_list_passes

    override fun isSameItem(other: Row): Boolean =
        other is PassesRow

    override fun isSameContent(other: Row): Boolean =
        when {
            other !is PassesRow -> false
            other.passes != passes -> false
            else -> true
        }
}
