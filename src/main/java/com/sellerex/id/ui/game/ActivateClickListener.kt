/*
 * Handles the activate tap: logs an analytics event, dismisses the ID interface when the shown
 * game is the hosting game, then posts to the view's queue to open the season pass deep link, if
 * one exists.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class ActivateClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Game ${owner.game.system.name}", "click", "Activate")
        if (SupercellId.sharedServices.config.game == owner.gameId) {
            SupercellId.dismiss()
        }

        v?.post {
            owner.game.seasonPassDeepLink?.let { owner.fragment.mainActivity()?.openUrl(it) }
        }
    }
}
