/*
 * Answers whether the fragment's game name is in the remote-config donate-pass list. A null game
 * name skips the lookup and yields false.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.SupercellId
import com.sellerex.id.util.RemoteConfigKey

internal class DonatePassEnabledCheck(private val fragment: GameFragment) : () -> Boolean {
    override fun invoke(): Boolean {
        val gameName = fragment.gameName
        val config = gameName?.let {
            SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SHOW_GAME_DONATE_PASS)
        }
        return gameName in config.orEmpty()
    }
}
