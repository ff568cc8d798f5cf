/*
 * Answers whether the fragment's game name is in the remote-config friends-ranking list. A null
 * game name skips the lookup and yields false.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.util.RemoteConfigKey

internal class FriendsRankingEnabledCheck(private val fragment: GameFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        val gameName = fragment.gameName
        val config = gameName?.let {
            SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SHOW_GAME_FRIENDS_RANKING)
        }
        return gameName in config.orEmpty()
    }
}
