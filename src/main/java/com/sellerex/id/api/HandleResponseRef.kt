/*
 * Function object forwarding a JSON object to the given GameAccountApi's handleResponse and
 * returning the JSON object it gives back.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseRef(private val owner: GameAccountApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponse(data)
    }

}
