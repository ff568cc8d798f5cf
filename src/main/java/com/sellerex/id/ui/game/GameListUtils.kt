/*
 * Builds game list pieces: it narrows shop data to one game's season passes and lays out rows with
 * a shared divider. insertSpacers adds the SPACER divider between rows. The corner checks then
 * compare a row's neighbours with SPACER to decide which card edges get rounded.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.model.IdShopItem.ShopItemType.SEASON_PASS
import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.DividerRow
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.Row
import com.sellerex.id.util.donation.ShopData

/**
 * One shared divider instance, so the corner checks can compare neighbours against it.
 */
private val SPACER: Row = DividerRow()

/**
 * All four item lists keep only season-pass items whose applications include game, and in-progress
 * donations keep only that game's season passes. A Right value passes through unchanged.
 */
internal fun ShopData.filterPasses(game: String): ShopData {
    val filteredItems = when (val items = shopItems) {
        is Either.Left -> {
            val data = items.value as IdShopItems
            Either.Left(
                IdShopItems(
                    inventory = data.inventory.filterPasses(game),
                    donationsSent = data.donationsSent.filterPasses(game),
                    donationsReceived = data.donationsReceived.filterPasses(game),
                    claimsInProgress = data.claimsInProgress.filterPasses(game)
                )
            )
        }
        is Either.Right -> Either.Right(items.value)
    }
    return ShopData(
        filteredItems,
        donateInProgress = donateInProgress.filter {
            it.game == game && it.type == SEASON_PASS
        }.toSet()
    )
}

private fun List<IdShopItem>.filterPasses(game: String): List<IdShopItem> =
    filter {
        game in it.applications && it.type == SEASON_PASS
    }

/**
 * True for the first row, or when the row above is not the spacer; e.g. in [A, SPACER, B], both A
 * and B get rounded tops.
 */
internal fun List<Row>.roundTopCorners(position: Int): Boolean =
    position == 0 || this[position - 1] != SPACER

/**
 * Mirror of roundTopCorners: true for the last row, or when the next row is not the spacer.
 */
internal fun List<Row>.roundBottomCorners(position: Int): Boolean =
    position == lastIndex || this[position + 1] != SPACER

internal fun insertSpacers(rows: List<Row>): List<Row> =
    ArrayList<Row>().apply {
        rows.forEachIndexed { index, row ->
            if (index != 0 && row !is ErrorRow && last() !is ErrorRow) {
                add(SPACER)
            }
            add(row)
        }
    }
