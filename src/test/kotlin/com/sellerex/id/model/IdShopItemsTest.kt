/*
 * Feeds IdShopItems.fromJson arrays of item JSON and checks how each item is filed by its status
 * object. Items can go into inventory, donations sent, donations received and claims in progress.
 * Items whose status is unknown or lacks a required field are dropped, while an unknown item type
 * is kept as UNKNOWN.
 */
package com.sellerex.id.model

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdShopItemsTest {
    /**
     * The status argument is spliced in as raw JSON, so each call passes a whole status object.
     */
    private fun item(id: String, status: String) =
        """{"id": "$id", "productId": "pass", "type": "season_pass", "applications": ["game"], "status": $status}"""

    @Test
    fun itemsListSortsIntoInventoryDonationsAndClaimsByStatus() {
        // "receive_complete" is lowercase here, yet the test expects it in inventory with
        // AVAILABLE.
        val items = IdShopItems.fromJson(JSONArray("[" + listOf(
            item("a", """{"status": "AVAILABLE"}"""),
            item("b", """{"status": "receive_complete"}"""),
            item("c", """{"status": "DONATE_PENDING", "receiverAccountId": "friend"}"""),
            item("d", """{"status": "RECEIVE_PENDING", "donatorAccountId": "giver", "donatorProfileName": "Giver", "timestamp": 1000}"""),
            item("e", """{"status": "CLAIM_IN_PROGRESS", "claimToken": "tok"}""")).joinToString() + "]"))

        assertEquals(listOf("a", "b"), items.inventory.map { it.id })
        // A pending donation keeps its receiver id in the DonationSent state.
        assertEquals(TransferState.DonationSent("friend"), items.donationsSent.single().status)
        val received = items.donationsReceived.single()
        assertEquals("d", received.id)
        assertEquals("Giver", (received.status as TransferState.DonationReceived).name)
        // The claim token comes from the status object's claimToken field.
        assertEquals("tok", items.claimsInProgress.single().getClaimToken())
        assertEquals(IdShopItem.ShopItemType.SEASON_PASS, received.type)
    }

    @Test
    fun itemWithUnknownStatusOrMissingFieldIsLeftOutAndUnknownTypeKept() {
        // "LOST" is not a known status and DONATE_PENDING has no receiverAccountId, so both items
        // are dropped; "gem" replaces the type of the third item.
        val items = IdShopItems.fromJson(JSONArray("[" + listOf(
            item("bad", """{"status": "LOST"}"""),
            item("noReceiver", """{"status": "DONATE_PENDING"}"""),
            item("ok", """{"status": "AVAILABLE"}""").replace("season_pass", "gem")).joinToString() + "]"))

        assertEquals(listOf("ok"), items.inventory.map { it.id })
        // The unknown type "gem" still yields an item, typed UNKNOWN.
        assertEquals(IdShopItem.ShopItemType.UNKNOWN, items.inventory.single().type)
        assertEquals(emptyList<IdShopItem>(), items.donationsSent)
    }
}
