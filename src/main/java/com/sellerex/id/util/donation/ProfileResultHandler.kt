package com.sellerex.id.util.donation

internal class ProfileResultHandler(
    private val owner: DonationStore,
    private val tid: String
) : ((Boolean) -> Unit) {
    /**
     * Completes the claim for tid whether or not changed is true.
     */
    override fun invoke(changed: Boolean) {
        owner.dispatch(DonationStore.Action.ClaimCompleted(tid))
    }
}
