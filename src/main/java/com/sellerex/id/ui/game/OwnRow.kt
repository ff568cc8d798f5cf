/*
 * Data row for the own-entry layout, holding identity, avatar, nickname and score fields.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.R
import com.sellerex.id.util.Row

internal data class OwnRow(
    val scid: String,
    override val name: String?,
    val avatarImage: String?,
    val gameNickname: String?,
    override val score: Int?,
    val scoreDigits: Int
) : GameRow {
    override val viewType: Int = R.layout.fragment_game_list_own

    /**
     * Any two OwnRow values count as the same item, so the list keeps a single slot and only
     * updates its content.
     */
    override fun isSameItem(other: Row): Boolean =
        other is OwnRow

    /**
     * Checks every shown field except scid, so a change in scid alone does not count as new
     * content.
     */
    override fun isSameContent(other: Row): Boolean =
        when {
            other !is OwnRow -> false
            other.name != name -> false
            other.avatarImage != avatarImage -> false
            other.gameNickname != gameNickname -> false
            other.score != score -> false
            other.scoreDigits != scoreDigits -> false
            else -> true
        }
}
