/*
 * Passes shop data to the fragment narrowed by filterPasses to the current system's name; null
 * data is forwarded as null, and nothing happens while the fragment has no system.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.ui.game.filterPasses
import com.sellerex.id.util.donation.ShopData

internal class DonateStateHandler(private val fragment: DonateFragment) : (ShopData?) -> Unit {

    override fun invoke(shopState: ShopData?) {
        val system = fragment.system?.name ?: return
        fragment.onShopDataChanged(shopState?.filterPasses(system))
    }
}
