/*
 * Sets the My Games tab badge to the season pass count, then refreshes the messages indicator.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.util.donation.ShopData

internal class PassBadgeUpdater(private val fragment: ProfileFragment) : Function1<ShopData?, Unit> {

    override fun invoke(shopData: ShopData?) {
        fragment.view?.findViewById<View>(R.id.tabMyGames)?.let { it ->
            val indicator = it.findViewById<TextView>(R.id.tab_indicator)
            if (indicator != null) {
                // A null shopData counts as 0, which hides the badge.
                val passCount = shopData?.countPasses() ?: 0
                if (passCount > 0) {
                    indicator.visibility = View.VISIBLE
                    // Counts above 99 show "99+", e.g. 150 shows "99+" and 7 shows "7".
                    indicator.text = if (passCount > 99) "99+" else passCount.toString()
                } else {
                    indicator.visibility = View.GONE
                }
            }
        }
        // Runs even when the view or badge is missing.
        ProfileFragment.updateMessagesIndicator(fragment)
    }
}
