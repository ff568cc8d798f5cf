package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId

class RetryClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.track("Game ${owner.game.analyticsInfo.name()}", "click", "Retry")
        // Tracks the retry tap first, then asks the shared connection to reconnect.
        SupercellId.sharedServices.connection().reconnect()
    }
}
