/*
 * A row for a new, unseen game, using the new-game layout. Rows match when their games are equal,
 * and any two NewGameRows count as the same content.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGame
import com.sellerex.id.util.Row

data class NewGameRow(val game: IdGame) : Row {
    private val layoutId = R.layout.fragment_profile_list_item_new_game
    override val viewType: Int get() = layoutId
    override fun isSameItem(other: Row): Boolean = (other is NewGameRow && other.game == this.game)
    override fun isSameContent(other: Row): Boolean = (other is NewGameRow)
}
