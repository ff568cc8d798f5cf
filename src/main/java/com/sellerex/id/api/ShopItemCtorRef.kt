/*
 * Singleton function that builds an IdShopItem from a JSON object through its constructor, for use
 * as a response mapper.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdShopItem
import org.json.JSONObject

internal object ShopItemCtorRef : (JSONObject) -> IdShopItem {
    override fun invoke(data: JSONObject): IdShopItem {
        return IdShopItem(data)
    }

}
