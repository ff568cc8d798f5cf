package com.sellerex.id.ui.game

import com.sellerex.id.util.donation.ShopData

internal class GamePassUpdater(private val fragment: GameFragment) : (ShopData?) -> Unit {
    override fun invoke(shopData: ShopData?) {
        val gameName = getGameNameOf(fragment)
        // Without a game name nothing updates; null shop data sets a null state.
        if (gameName != null) {
            setGameState(fragment, shopData?.filterPasses(gameName))
        }
    }
}
