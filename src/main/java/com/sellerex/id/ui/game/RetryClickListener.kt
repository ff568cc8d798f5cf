package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId

internal class RetryClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Game ${owner.game.system.name}", "click", "Retry")
        // Tracks the retry tap first, then asks the shop for the game state again.
        SupercellId.sharedServices.shop.getItems()
    }
}
