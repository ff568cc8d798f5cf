/*
 * Reports a claimed shop item's claim token, with no error, to the delegate, but only while the
 * current account still holds the captured token.
 */
package com.sellerex.id

import com.sellerex.id.model.IdShopItem

internal class ClaimShopItemHandler(
    private val scidToken: String,
    private val itemId: String
) : (IdShopItem) -> Unit {
    override fun invoke(shopItem: IdShopItem) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.claimShopItemResult(
                itemId,
                shopItem.getClaimToken(),
                null
            )
        }
    }
}
