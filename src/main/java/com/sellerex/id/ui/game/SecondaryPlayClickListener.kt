/*
 * Secondary play handler: opens the game's app store link instead of its deep link, then logs the
 * same Play event as the main play button.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.openUrl

internal class SecondaryPlayClickListener(private val owner: GameFragment.GameListAdapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.game.appStoreLink?.let { owner.fragment.mainActivity()?.openUrl(it) }
        SupercellId.sharedServices.analytics.trackEvent("Game ${owner.game.system.name}", "click", "Play")
    }
}
