/*
 * Result callback for a donation: it hands the donated item to the owning DonationStore as a
 * Donated action.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class DonatedLambda(val owner: DonationStore, val gameName: String, val type: IdShopItem.ShopItemType, val scid: String) : (IdShopItem) -> Unit {
    override fun invoke(item: IdShopItem) {
        this.owner.dispatch(DonationStore.Action.Donated(item))
    }
}
