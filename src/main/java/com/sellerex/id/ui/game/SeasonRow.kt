/*
 * Row for one season. Any two SeasonRow values share one slot, and their content differs when the
 * two IdSeason values are not equal.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.model.IdSeason
import com.sellerex.id.util.Row

internal data class SeasonRow(val season: IdSeason) : Row {
    override val viewType: Int = R.layout.fragment_game_list_season

    override fun isSameItem(other: Row): Boolean =
        other is SeasonRow

    override fun isSameContent(other: Row): Boolean =
        when {
            other !is SeasonRow -> false
            other.season != season -> false
            else -> true
        }
}
