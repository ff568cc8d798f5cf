/*
 * Shop-data helpers count donatable season passes per game and detect donations to a given friend.
 * List helpers place one shared divider row between rows and use it to decide which rows get
 * rounded corners.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.TransferState
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.donation.ShopData

// Available season passes for the game minus the donations still pending
internal fun ShopData.passesToDonate(game: String): Int {
    return shopItems.left?.inventory?.count {
        it.applications.contains(game) && it.type == IdShopItem.ShopItemType.SEASON_PASS && it.isAvailable()
    }?.minus(donateInProgress.count { it.game == game && it.type == IdShopItem.ShopItemType.SEASON_PASS }) ?: 0
}

internal fun ShopData.canDonate(game: String): Boolean {
    return passesToDonate(game) > 0
}

internal fun ShopData.donationSentOrInProgress(game: String, scid: String): Boolean {
    // A sent donation matches only if its status is DonationSent addressed to this scid; pending
    // requests are checked only when no such donation is found.
    val donated = shopItems.left?.donationsSent?.find { it.applications.contains(game) && it.type == IdShopItem.ShopItemType.SEASON_PASS && (it.status as? TransferState.DonationSent)?.toScid == scid }
    if (donated != null) {
        return true
    }
    return donateInProgress.any { it.game == game && it.type == IdShopItem.ShopItemType.SEASON_PASS && it.scid == scid }
}

/**
 * One shared instance, so the corner helpers can recognise dividers by comparing rows against it
 * with !=.
 */
private val divider = DividerRow()

/**
 * Rows joined by dividers form one group, and corners round only at the group's edges. For
 * example, in [A, divider, B], A rounds only its top corners and B only its bottom corners.
 */
fun List<Row>.roundTopCorners(index: Int): Boolean {
    return index == 0 || this[index - 1] != divider
}

fun List<Row>.roundBottomCorners(index: Int): Boolean {
    return index == lastIndex || this[index + 1] != divider
}

// Puts a divider between neighbouring rows unless either of them is an error row
fun insertDividers(rows: List<Row>): List<Row> {
    // Builds a new list and leaves the input unchanged.
    return ArrayList<Row>().apply {
        rows.forEachIndexed { index, row ->
            if (index != 0 && row !is ErrorRow && last() !is ErrorRow) add(divider)
            add(row)
        }
    }
}
