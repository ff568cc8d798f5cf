/*
 * Joins a fixed list of in-game friends with public profiles from a JSON reply. The friend list is
 * passed at construction. The reply's "profiles" array is parsed and indexed by scid, and one
 * IdIngameFriendInfo is built per friend, keeping the friends' order.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.model.IdPublicProfilePartial
import org.json.JSONObject

internal class IngameFriendMerger(private val friends: List<IdIngameFriend>) : (JSONObject) -> List<IdIngameFriendInfo> {

    override fun invoke(data: JSONObject): List<IdIngameFriendInfo> {
        val profilesJson = data.getJSONArray("profiles")
        val publicProfiles = IdPublicProfilePartial.parseList(profilesJson)
        // associateBy keeps the last profile when two share the same scid.
        val profilesMap = publicProfiles.associateBy { it.scid }

        return friends.map { friend ->
            val profile = friend.supercellId?.let { profilesMap[it] }
            IdIngameFriendInfo(friend.playerId, friend.username, friend.realname, friend.imageUrl, friend.isFacebookFriend, profile)
        }
    }

}
