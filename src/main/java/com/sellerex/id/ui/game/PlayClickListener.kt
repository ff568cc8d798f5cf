/*
 * Play handler: opens the game's deep link through the main activity when both exist, then logs a
 * Play click for the game's system name.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class PlayClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.game.deepLink?.let { owner.fragment.mainActivity()?.openUrl(it) }
        SupercellId.sharedServices.analytics.trackEvent("Game ${owner.game.system.name}", "click", "Play")
    }
}
