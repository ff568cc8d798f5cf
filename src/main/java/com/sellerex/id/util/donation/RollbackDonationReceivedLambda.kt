/*
 * On any failure, whatever the exception, it dispatches RollbackDonationReceivedInProgress for
 * this shop item to the owning store.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class RollbackDonationReceivedLambda(val owner: DonationStore, val shopItem: IdShopItem) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        this.owner.dispatch(DonationStore.Action.RollbackDonationReceivedInProgress(this.shopItem))
    }
}
