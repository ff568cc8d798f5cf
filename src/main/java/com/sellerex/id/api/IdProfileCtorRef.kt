/*
 * Singleton function that builds an IdProfile from a JSON object through its constructor.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

internal object IdProfileCtorRef : (JSONObject) -> IdProfile {
    override fun invoke(data: JSONObject): IdProfile {
        return IdProfile(data)
    }

}
