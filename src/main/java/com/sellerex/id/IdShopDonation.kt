/*
 * Shop donation record; product and sender SCID are required, while sender name and avatar may be
 * null.
 */
package com.sellerex.id

data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromAvatarImage: String?
) {
    override fun toString(): String {
        return "IdShopDonation(id=$id, productId=$productId, fromScid=$fromScid, fromName=$fromName, fromAvatarImage=$fromAvatarImage)"
    }
}
