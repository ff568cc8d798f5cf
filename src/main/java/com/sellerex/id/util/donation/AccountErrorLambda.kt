package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem

/**
 * On failure, rolls back the in-progress received mark for this account.
 */
internal class AccountErrorLambda(val owner: DonationStore, val account: IdShopItem) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        this.owner.dispatch(DonationStore.Action.RollbackDonationReceivedInProgress(this.account))
    }
}
