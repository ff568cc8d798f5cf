/*
 * A function object that runs a response through BaseApiClient.handleResponse and returns its
 * result unchanged.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ResponseAdapter(private val api: SocialApi) : Function1<JSONObject, JSONObject> {
    override fun invoke(it: JSONObject): JSONObject {
        return BaseApiClient.handleResponse(it)
    }
}
