/*
 * Handles a failed donation response when the captured token still matches the current account. It
 * normalizes the exception, shows its message in an error popup on the given activity, and reports
 * the same message to the delegate under that donation id.
 */
package com.sellerex.id

import android.app.Activity
import com.sellerex.id.util.NormalizedError

internal class DonationErrorHandler constructor(
        private val scidToken: String,
        private val activity: Activity,
        private val donationId: String
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            val normalizedError = NormalizedError.from(error)
            SupercellId.showErrorPopup(activity, normalizedError.message)
            SupercellId.delegate?.respondToDonationResult(donationId, normalizedError.message)
        }
    }
}
