/*
 * Wraps the fromJsonArray of the IdPublicProfile companion passed at construction as a function
 * from a JSON array to a list of public profiles.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdPublicProfile
import org.json.JSONArray

internal class PlayerProfileParserRef(private val owner: IdPublicProfile.Companion) : (JSONArray) -> List<IdPublicProfile> {
    override fun invoke(array: JSONArray): List<IdPublicProfile> {
        return owner.fromJsonArray(array)
    }

}
