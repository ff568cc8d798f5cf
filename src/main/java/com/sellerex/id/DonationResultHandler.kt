/*
 * Reports a successful donation response to the delegate with a null error, only while the
 * captured token matches the current account.
 */
package com.sellerex.id

internal class DonationResultHandler constructor(
        private val scidToken: String,
        private val donationId: String
) : (Any) -> Unit {
    override fun invoke(result: Any) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.respondToDonationResult(donationId, null)
        }
    }
}
