package com.sellerex.id.util.donation

internal class ClaimCompletedHandler(
    private val owner: DonationStore,
    private val claimToken: String
) : ((Boolean) -> Unit) {
    /**
     * Completes the claim for claimToken whether or not changed is true.
     */
    override fun invoke(changed: Boolean) {
        owner.dispatch(DonationStore.Action.ClaimCompleted(claimToken))
    }
}
