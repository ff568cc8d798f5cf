/*
 * Returns the "item" object nested in a JSON reply; getJSONObject throws if it is absent.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object ItemExtractor : (JSONObject) -> JSONObject {
    override fun invoke(it: JSONObject): JSONObject {
        return (it.getJSONObject("item"))
    }

}
