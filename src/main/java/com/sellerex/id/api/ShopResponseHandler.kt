/*
 * Wraps SocialApi.handleResponseData as a one-argument function that can serve as a step in a
 * deferred chain.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ShopResponseHandler(private val api: SocialApi) : Function1<JSONObject, JSONObject> {
    override fun invoke(it: JSONObject): JSONObject {
        return api.handleResponseData(it)
    }
}
