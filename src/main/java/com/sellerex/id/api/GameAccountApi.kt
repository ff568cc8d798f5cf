package com.sellerex.id.api

/**
 * Client of the account API authenticated with the game account token instead of the ID token.
 */
internal class GameAccountApi(url: String, gameAccountToken: String?) : BaseApiClient(url, gameAccountToken) {
    fun reconfigure(url: String, gameAccountToken: String?) = configure(url, gameAccountToken)

    fun handleResponse(json: org.json.JSONObject) = BaseApiClient.handleResponse(json)
}
