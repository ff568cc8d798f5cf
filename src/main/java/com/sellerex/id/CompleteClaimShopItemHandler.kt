/*
 * Reports a finished claim completion with a null error when the captured token still matches; the
 * Boolean argument is never read.
 */
package com.sellerex.id

internal class CompleteClaimShopItemHandler(
    private val scidToken: String,
    private val itemId: String
) : (Boolean) -> Unit {
    override fun invoke(completed: Boolean) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.completeClaimShopItemResult(itemId, null)
        }
    }
}
