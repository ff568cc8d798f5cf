/*
 * Callback that dispatches AcceptDonation for the received item, then notifies DonationStore's
 * listeners of that item's id and status.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class DonationAcceptedHandler(
    private val owner: DonationStore,
    private val shopItem: IdShopItem
) : ((IdShopItem) -> Unit) {
    override fun invoke(item: IdShopItem) {
        owner.dispatch(DonationStore.Action.AcceptDonation(item))
        DonationStore.notifyListeners(owner, item.id, item.status)
    }
}
