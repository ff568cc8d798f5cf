/*
 * Singleton function building an IdPublicProfile from a JSON object through its constructor, for
 * use as a response mapper.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONObject

object PlayerProfileCtorRefB : (JSONObject) -> IdPublicProfile {
    override fun invoke(data: JSONObject): IdPublicProfile {
        return IdPublicProfile(data)
    }

}
