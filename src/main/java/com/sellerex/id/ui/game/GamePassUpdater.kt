/*
 * Sends the shop data, narrowed to the game's season passes, to setGameState. Null data goes on as
 * null, and nothing happens without a game name.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.donation.ShopData

internal class GamePassUpdater(private val fragment: GameFragment) : (ShopData?) -> Unit {
    override fun invoke(shopData: ShopData?) {
        val gameName = fragment.gameName
        if (gameName != null) {
            fragment.setGameState(shopData?.filterPasses(gameName))
        }
    }
}
