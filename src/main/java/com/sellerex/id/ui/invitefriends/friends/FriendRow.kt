/*
 * Row for one friend. The shown name prefers the public profile name, then the real name, then the
 * username. The username appears as a second label only when it differs from the shown name.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.R
import com.sellerex.id.model.IdPublicProfilePartial
import com.sellerex.id.util.Row

internal data class FriendRow constructor(
        val playerId: String,
        private val username: String,
        private val realname: String?,
        val imageUrl: String?,
        val isFacebookFriend: Boolean,
        val profile: IdPublicProfilePartial?,
        val seen: Boolean = false
) : Row {

    override val viewType: Int = R.layout.fragment_ingame_friends_list_item_friend

    val displayName = when {
        profile != null -> profile.name
        realname != null -> realname
        else -> username
    }

    /**
     * With username "ann" and profile name "Ann B", this is "ann". With no profile and no real
     * name, the shown name is the username, so this is null.
     */
    val altUsername = if (displayName != username) username else null

    override fun isSameItem(other: Row): Boolean {
        return other is FriendRow && other.playerId == this.playerId
    }

    /**
     * Only shown or acted-on values are compared, so a change in imageUrl or isFacebookFriend
     * alone does not count as new content.
     */
    override fun isSameContent(other: Row): Boolean {
        return if (other !is FriendRow) {
            false
        } else {
            this.displayName == other.displayName &&
            this.altUsername == other.altUsername &&
            this.seen == other.seen &&
            this.profile?.relationship == other.profile?.relationship &&
            this.profile?.blockIncomingFriendRequests == other.profile?.blockIncomingFriendRequests
        }
    }
}
