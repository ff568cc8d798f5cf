/*
 * Decides whether the reward row shows. It never shows when the selected game has a connected
 * system. Otherwise, including when there is no game, it shows only if the game name is in the
 * remote-config reward list.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.util.RemoteConfigKey

internal class RewardVisibilityCheck(private val fragment: GameFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        val game = fragment.game
        if (game != null && game.hasConnectedSystem) {
            return false
        }
        val gameName = fragment.gameName
        val config = gameName?.let { SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SHOW_GAME_REWARD) }
        return gameName in config.orEmpty()
    }
}
