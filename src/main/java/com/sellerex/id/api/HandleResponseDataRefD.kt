/*
 * Forwards each JSON object to the owning SocialApi's handleResponseData, returning whatever JSON
 * object that method produces.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseDataRefD(private val owner: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponseData(data)
    }

}
