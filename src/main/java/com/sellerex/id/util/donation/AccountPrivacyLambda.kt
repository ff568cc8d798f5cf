package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.TransferState

/**
 * Whatever the Boolean, rejects the donation and marks the item available again.
 */
internal class AccountPrivacyLambda(val owner: DonationStore, val account: IdShopItem) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        this.owner.dispatch(DonationStore.Action.RejectDonation(this.account))
        DonationStore.notifyListeners(this.owner, this.account.id, TransferState.AvailableState)
    }
}
