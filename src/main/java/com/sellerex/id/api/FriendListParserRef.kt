/*
 * Adapts the IdFriendInfo companion's fromJsonArray into a function from a JSON array to a list of
 * IdFriendInfo, so it can be passed as a parser.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriendInfo
import org.json.JSONArray

class FriendListParserRef(private val owner: IdFriendInfo.Companion) : (JSONArray) -> List<IdFriendInfo> {
    override fun invoke(array: JSONArray): List<IdFriendInfo> {
        return owner.fromJsonArray(array)
    }

}
