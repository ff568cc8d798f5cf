/*
 * Function object that hands a JSON object to its SocialApi owner's handleResponseData and returns
 * that call's result.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseDataRefB(private val owner: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponseData(data)
    }

}
