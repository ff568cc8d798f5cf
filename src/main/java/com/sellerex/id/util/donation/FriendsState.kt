package com.sellerex.id.util.donation

import com.sellerex.id.IdFriend

/**
 * The game's view of the friends list; reset is true when the whole list was replaced rather than
 * changed by an add or a remove.
 */
data class FriendsState(val friends: List<IdFriend>, val reset: Boolean)
