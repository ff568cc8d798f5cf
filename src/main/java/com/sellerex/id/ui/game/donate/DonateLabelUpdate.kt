/*
 * Rewrites the donate label for one game from the number of passes still donatable, ignoring both
 * arguments; null shop data counts as zero.
 */
package com.sellerex.id.ui.game.donate

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.binding.setTextKeyWithReplacements
import java.util.Locale

internal class DonateLabelUpdate(private val owner: DonateFragment.FriendsAdapter, private val game: String, private val containerView: View) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        val shopData = owner.fragment.shopData

        val passCount = if (shopData != null) {
            shopData.passesToDonate(game)
        } else 0
        // The English locale keeps the lower-cased key independent of the device locale.
        val type = IdShopItem.ShopItemType.SEASON_PASS.value.toLowerCase(Locale.ENGLISH)
        // Picks the localisation key by count, with "count" replaced by that number. For example,
        // 0 gives the no_more key, 1 the count_one key, and 3 the plural count key showing 3.
        val key = when (passCount) {
            0 -> "account_donate_no_more_${game}_$type"
            1 -> "account_donate_count_one_${game}_$type"
            else -> "account_donate_count_${game}_$type"
        }
        containerView.findViewById<TextView>(R.id.donateLabel).setTextKeyWithReplacements(key, "count" to passCount.toString())
    }
}
