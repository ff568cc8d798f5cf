/*
 * Adapts dispatching DonationStore.Action.DonateDone for this game, item type and scid into a
 * no-argument callback.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class DonateDoneLambda(val owner: DonationStore, val gameName: String, val type: IdShopItem.ShopItemType, val scid: String) : () -> Unit {
    override fun invoke() {
        this.owner.dispatch(DonationStore.Action.DonateDone(this.gameName, this.type, this.scid))
    }
}
