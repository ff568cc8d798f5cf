/*
 * Whatever the result, it dispatches RejectDonation for the item, then tells the store's listeners
 * that the item's id is in AvailableState.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.TransferState

internal class RejectDonationLambda(val owner: DonationStore, val shopItem: IdShopItem) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        this.owner.dispatch(DonationStore.Action.RejectDonation(this.shopItem))
        DonationStore.notifyListeners(this.owner, this.shopItem.id, TransferState.AvailableState)
    }
}
