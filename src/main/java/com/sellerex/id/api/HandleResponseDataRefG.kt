/*
 * Function object calling handleResponseData on the SocialApi it was built with, giving back the
 * resulting JSON object.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class HandleResponseDataRefG(private val owner: SocialApi) : (JSONObject) -> JSONObject {
    override fun invoke(data: JSONObject): JSONObject {
        return owner.handleResponseData(data)
    }

}
