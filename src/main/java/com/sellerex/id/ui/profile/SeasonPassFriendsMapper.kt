/*
 * Counts how often each application name appears across season pass items in the inventory and
 * stores the map as passCounts; any null along the way stores null.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.donation.ShopData

internal class SeasonPassFriendsMapper(private val owner: ConnectedGamesFragment) : Function1<ShopData?, Unit> {

    override fun invoke(shopData: ShopData?) {
        val map = shopData?.shopItems?.left?.inventory?.let { itemList ->
            val friendsPlaying = ArrayList<String>()
            itemList.filter { it.type == IdShopItem.ShopItemType.SEASON_PASS }.forEach { friendsPlaying.addAll(it.applications) }
            SeasonPassNameGrouping(friendsPlaying).eachCount()
        }
        owner.passCounts = map
    }
}
