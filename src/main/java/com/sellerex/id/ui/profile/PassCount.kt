package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.donation.ShopData

// Number of season passes in the shop inventory.
internal fun ShopData.countPasses(): Int = shopItems.left?.inventory?.count { it.type == IdShopItem.ShopItemType.SEASON_PASS } ?: 0
