/*
 * Shop snapshot: loaded items or a normalized error, plus donations still in progress.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdShopItems
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

data class ShopData(
    val shopItems: Either<IdShopItems, NormalizedError>,
    val donateInProgress: Set<DonateInProgress>,
)
