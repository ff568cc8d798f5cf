/*
 * List row for one game: rows are the same item when their IdGame values are equal.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.IdGame
import com.sellerex.id.util.Row

data class GameRow(
        val game: IdGame
) : Row {

    override val viewType: Int = R.layout.fragment_profile_list_item_game

    override fun isSameItem(other: Row): Boolean {
        return other is GameRow && other.game == game
    }

    override fun isSameContent(other: Row): Boolean {
        if (other !is GameRow) {
            return false
        }

        // Only hasConnectedSystem is compared, so a change in any other game field does not rebind
        // the row.
        return other.game.hasConnectedSystem == game.hasConnectedSystem
    }
}
