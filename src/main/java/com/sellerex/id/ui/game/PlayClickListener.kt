package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivityOf
import com.sellerex.id.ui.openUrl

class PlayClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without a reachable main activity the URL is not opened, but the tap is still tracked.
        owner.fragment.mainActivityOf()?.openUrl(owner.game.playUrl)
        SupercellId.sharedServices.analytics.track("Game ${owner.game.analyticsInfo.name()}", "click", "Play")
    }
}
