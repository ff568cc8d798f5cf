/*
 * Splits one JSON array into friend categories by relationship status. The same array is parsed
 * twice, once as friend infos and once as in-game friend requests. Strangers and canceled in-game
 * requests are always empty here. Entries whose relationship matches none of the filtered
 * acquaintance kinds land in no list.
 */
package com.sellerex.id.model

import org.json.JSONArray

data class IdFriends(
    val friends: List<IdFriendInfo>,
    val sentInvites: List<IdFriendInfo>,
    val receivedInvites: List<IdFriendInfo>,
    val strangers: List<IdFriendInfo>,
    val sentInGameFriendRequests: List<IdGameFriendInfo>,
    val canceledInGameFriendRequests: List<IdGameFriendInfo>
) {
    companion object {
        fun fromJsonArray(data: JSONArray): IdFriends {
            val friendInfos = IdFriendInfo.fromJsonArray(data)
            val inGameFriendRequests = IdGameFriendInfo.parseList(data)

            return IdFriends(
                friends = friendInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.Friends },
                sentInvites = friendInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestSent },
                receivedInvites = friendInfos.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived },
                strangers = emptyList(),
                sentInGameFriendRequests = inGameFriendRequests.filter { it.relationship is IdRelationshipStatus.Acquaintance.RequestSent },
                canceledInGameFriendRequests = emptyList()
            )
        }
    }
}
