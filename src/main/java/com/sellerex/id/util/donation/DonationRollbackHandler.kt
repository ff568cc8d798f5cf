/*
 * Failure callback that ignores the exception and dispatches a rollback for the item captured at
 * construction, not for one passed in.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

internal class DonationRollbackHandler(
    private val owner: DonationStore,
    private val shopItem: IdShopItem
) : ((Exception) -> Unit) {
    override fun invoke(failure: Exception) {
        owner.dispatch(DonationStore.Action.RollbackDonationReceivedInProgress(shopItem))
    }
}
