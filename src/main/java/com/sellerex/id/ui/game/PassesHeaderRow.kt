/*
 * Singleton header row for the passes section; it matches only an object equal to itself, and its
 * content never counts as changed.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal object PassesHeaderRow : Row {
    override val viewType: Int = R.layout.fragment_game_list_passes_header

    override fun isSameItem(other: Row): Boolean =
        PassesHeaderRow == other

    override fun isSameContent(other: Row): Boolean =
        true
}
