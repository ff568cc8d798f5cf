/*
 * Sorts shop items into four lists by the subtype of their transfer status, starting either from a
 * JSON array through fromJson or from an already parsed list.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdShopItems(
        val inventory: List<IdShopItem>,
        val donationsSent: List<IdShopItem>,
        val donationsReceived: List<IdShopItem>,
        val claimsInProgress: List<IdShopItem>) {

    private val allItems: List<IdShopItem> = inventory + donationsSent + donationsReceived + claimsInProgress

    /**
     * Both AvailableState and ReceiveCompleteState count as inventory, and an item whose status
     * matches none of these tests ends up in no list.
     */
    constructor(items: List<IdShopItem>) : this(
            items.filter { it.status is TransferState.AvailableState || it.status is TransferState.ReceiveCompleteState },
            items.filter { it.status is TransferState.DonationSent },
            items.filter { it.status is TransferState.DonationReceived },
            items.filter { it.status is TransferState.ClaimInProgress }
    )

    companion object {
        fun fromJson(data: JSONArray): IdShopItems {
            return  IdShopItems(IdShopItem.parseList(data))
        }
    }
}
