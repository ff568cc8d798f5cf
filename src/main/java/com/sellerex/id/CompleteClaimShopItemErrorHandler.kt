/*
 * Reports a failed claim completion to the delegate with the normalized error message, only while
 * the captured token still matches the current account.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class CompleteClaimShopItemErrorHandler(
    private val scidToken: String,
    private val itemId: String
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            val error = NormalizedError.from(e)
            SupercellId.delegate?.completeClaimShopItemResult(itemId, error.message)
        }
    }
}
