package com.sellerex.id.ui.game

import com.sellerex.id.model.IdFriendInfo
import com.sellerex.id.model.IdPublicProfile

/**
 * Turns the loaded public profiles of the friends into ranking rows with their scores.
 */
internal class SuccessHandler(private val parent: GameDataLoader, private val friends: List<IdFriendInfo>, private val gameName: String) : (List<IdPublicProfile>) -> List<GameRow> {
    override fun invoke(profiles: List<IdPublicProfile>): List<GameRow> {
        return parent.fragment.buildRowItems(friends, profiles, gameName)
    }
}
