package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivityOf
import com.sellerex.id.ui.openUrl

class SecondaryPlayClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.fragment.mainActivityOf()?.openUrl(owner.game.secondaryPlayUrl)
        // Tracked as "Play", the same event as the primary button, so the two taps look identical
        // in analytics.
        SupercellId.sharedServices.analytics.track("Game ${owner.game.analyticsInfo.name()}", "click", "Play")
    }
}
