/*
 * Immutable shop claim record; its toString prints all three fields, claimToken included.
 */
package com.sellerex.id

data class IdShopClaimInProgress(
    val id: String,
    val productId: String,
    val claimToken: String
) {
    override fun toString(): String {
        return "IdShopClaimInProgress(id=$id, productId=$productId, claimToken=$claimToken)"
    }
}
