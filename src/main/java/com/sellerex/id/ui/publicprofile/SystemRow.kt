package com.sellerex.id.ui.publicprofile

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.game.donate.insertDividers
import com.sellerex.id.util.Row

/**
 * A game of the public profile; online when the player plays it now.
 */
internal data class SystemRow(val system: IdConnectedSystem, val online: Boolean) : Row {
    override val viewType: Int get() = R.layout.fragment_public_profile_list_item_game

    override fun isSameItem(other: Row): Boolean = other is SystemRow && other.system.game == system.game

    override fun isSameContent(other: Row): Boolean = other == this
}

/**
 * The game's localized name, or the game id without one.
 */
internal val IdConnectedSystem.displayName: String
    get() = SupercellId.sharedServices.localization.getLocalizedText("game_name_$game").ifEmpty { game }

// The rows with dividers between them
internal fun List<SystemRow>.toRows(): List<Row> = insertDividers(this)
