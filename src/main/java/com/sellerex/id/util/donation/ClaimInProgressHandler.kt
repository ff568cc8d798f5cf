/*
 * Callback that marks an item's claim as in progress by dispatching ClaimInProgress to the owning
 * DonationStore.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class ClaimInProgressHandler(
    private val owner: DonationStore
) : ((IdShopItem) -> Unit) {
    override fun invoke(item: IdShopItem) {
        owner.dispatch(DonationStore.Action.ClaimInProgress(item))
    }
}
