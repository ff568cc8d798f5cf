/*
 * A function object that builds an IdShopItem from its JSON, for use as the last step of a chain.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

object InventoryItemFactory : Function1<JSONObject, IdShopItem> {
    override fun invoke(it: JSONObject): IdShopItem {
        return IdShopItem(it)
    }
}
