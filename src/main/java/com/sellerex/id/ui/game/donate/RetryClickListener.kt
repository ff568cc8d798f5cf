/*
 * On a retry tap, logs an analytics click under the system's localized name, then resets the
 * fragment's service caches.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import com.sellerex.id.SupercellId

internal class RetryClickListener(private val owner: DonateFragment.FriendsAdapter) : View.OnClickListener {

    override fun onClick(p0: View?) {
        SupercellId.sharedServices.analytics.trackEvent("Donate ${owner.system.getLocalizedName()}", "click", "Retry")
        owner.fragment.resetServiceCaches()
    }
}
