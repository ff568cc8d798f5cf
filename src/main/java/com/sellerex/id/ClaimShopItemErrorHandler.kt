/*
 * Reports a failed shop-item claim to the delegate with a null claim token and the normalized
 * error message, but only while the current account still holds the token captured at
 * construction.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class ClaimShopItemErrorHandler(
    private val scidToken: String,
    private val itemId: String
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            val error = NormalizedError.from(e)
            SupercellId.delegate?.claimShopItemResult(
                itemId,
                null,
                error.message
            )
        }
    }
}
