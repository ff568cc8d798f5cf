/*
 * Adapts the IdFriends companion's fromJsonArray into a function that turns a JSON array into a
 * single IdFriends value.
 */
package com.sellerex.id.api

import com.sellerex.id.model.IdFriends
import org.json.JSONArray

class IdFriendsParserRef(private val owner: IdFriends.Companion) : (JSONArray) -> IdFriends {
    override fun invoke(array: JSONArray): IdFriends {
        return owner.fromJsonArray(array)
    }

}
