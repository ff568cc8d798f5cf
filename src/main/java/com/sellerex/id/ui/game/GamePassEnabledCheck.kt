/*
 * Answers whether the fragment's game name is in the remote-config game-pass list; with no game
 * name it returns false.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.util.RemoteConfigKey

internal class GamePassEnabledCheck(private val fragment: GameFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        val gameName = fragment.gameName
        val config = gameName?.let { SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SHOW_GAME_PASS) }
        return gameName in config.orEmpty()
    }
}
