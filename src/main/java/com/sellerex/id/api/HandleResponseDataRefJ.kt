/*
 * Delegates a JSON object to its SocialApi owner's handleResponseData and returns the JSON object
 * that comes back.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseDataRefJ(private val owner: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponseData(data)
    }

}
