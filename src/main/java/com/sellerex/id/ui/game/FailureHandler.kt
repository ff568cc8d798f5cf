package com.sellerex.id.ui.game

import com.sellerex.id.model.IdFriendInfo

/**
 * A failed profile load still gives the friends' rows, without scores.
 */
internal class FailureHandler(private val parent: GameDataLoader, private val friends: List<IdFriendInfo>, private val gameName: String) : (Exception) -> List<GameRow> {
    override fun invoke(e: Exception): List<GameRow> {
        return parent.fragment.buildRowItems(friends, emptyList(), gameName)
    }
}
