/*
 * Filters the shop data down to the configured game, builds the three lists passed to
 * SupercellId.setShopItems, then dispatches the badge count. Null data, or a missing left side,
 * still calls setShopItems, with three empty lists, and sets the count to zero.
 */
package com.sellerex.id.util

import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import com.sellerex.id.model.TransferState
import com.sellerex.id.util.donation.NotificationBadgeStore
import com.sellerex.id.util.donation.ShopData

/**
 * Sets the shop items for the configured game from the received shop data
 * and updates the received donations count in notificationBadge.
 */
internal class ShopItemsCallback(
    private val configuration: IdConfiguration,
    private val notificationBadge: NotificationBadgeStore
) : (ShopData?) -> Unit {
    override fun invoke(data: ShopData?) {
        // Inventory holds one entry per owned unit, and grouping by productId turns these entries
        // into counts. For example, three entries of product A become IdShopProduct(A, 3), in the
        // order each product first appears.
        val shopItems = data?.shopItems?.left?.inventory?.filter {
            (it.applications).contains(configuration.game)
        }?.let { list ->
            list.groupBy { it.productId }
                .map { IdShopProduct(it.key, it.value.size) }
        } ?: listOf()

        // Only donations whose status is DonationReceived produce an entry, because the sender's
        // id, name and avatar are read from that status. All other donations are dropped.
        val shopDonations = data?.shopItems?.left?.donationsReceived?.filter {
            (it.applications).contains(configuration.game)
        }?.mapNotNull { item ->
            (item.status as? TransferState.DonationReceived)?.let {
                IdShopDonation(
                    id = item.id,
                    productId = item.productId,
                    fromScid = it.fromScid,
                    fromName = it.name,
                    fromAvatarImage = it.avatarImage
                )
            }
        } ?: listOf()

        // Claims whose status is not ClaimInProgress are skipped, since the claim token is read
        // only from that status.
        val claimsInProgress = data?.shopItems?.left?.claimsInProgress?.filter {
            (it.applications).contains(configuration.game)
        }?.mapNotNull { item ->
            (item.status as? TransferState.ClaimInProgress)?.let {
                IdShopClaimInProgress(
                    id = item.id,
                    productId = item.productId,
                    claimToken = it.claimToken
                )
            }
        } ?: listOf()

        SupercellId.setShopItems(
            shopItems = shopItems,
            donationsReceived = shopDonations,
            claimsInProgress = claimsInProgress
        )
        // The badge counts all received donations, not only those of the configured game
        val receivedDonationsCount = data?.shopItems?.left?.donationsReceived?.size ?: 0
        notificationBadge.dispatch(NotificationBadgeStore.BadgeAction.SetReceivedDonationsTo(receivedDonationsCount))
    }
}
