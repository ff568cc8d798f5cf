/*
 * Passes a JSON object through the given SocialApi's handleResponseData, so that method can be
 * supplied as a function value.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseDataRefE(private val owner: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponseData(data)
    }

}
