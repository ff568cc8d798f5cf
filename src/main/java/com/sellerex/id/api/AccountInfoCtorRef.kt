/*
 * Wraps the IdProfileInfo constructor as a singleton function, so a JSON object can be passed
 * anywhere a JSONObject-to-IdProfileInfo mapper is expected.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfileInfo
import org.json.JSONObject

object AccountInfoCtorRef : (JSONObject) -> IdProfileInfo {
    override fun invoke(data: JSONObject): IdProfileInfo {
        return IdProfileInfo(data)
    }

}
