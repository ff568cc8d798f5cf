/*
 * Takes the nested "item" object out of a response; getJSONObject throws JSONException when it is
 * missing.
 */
package com.sellerex.id.api

import org.json.JSONObject

object InventoryItemExtractor : Function1<JSONObject, JSONObject> {
    override fun invoke(it: JSONObject): JSONObject {
        return it.getJSONObject("item")
    }
}
