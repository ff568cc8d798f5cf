/*
 * Handles the result of adding all friends at once. It merges the error maps, shows one error to
 * the user, and puts back only the rows whose add failed.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

internal class AddAllResultHandler(
    private val friends: List<FriendRow>
) : (IngameFriendsFragment, List<Map<String, Exception>>) -> Unit {
    override fun invoke(fragment: IngameFriendsFragment, result: List<Map<String, Exception>>) {
        // Merges the maps into one keyed by player id. On a duplicate key the later map wins. An
        // empty result or empty maps mean nothing is shown or changed.
        val errorMap = result.fold(mutableMapOf<String, Exception>()) { map, add ->
            map.putAll(add)
            map
        }
        if (errorMap.isNotEmpty()) {

            val allowedMessages = listOf(
                "friend_request_blocked",
                "friend_limit_exceeded_on_create",
                "friend_request_inbox_full"
            )
            // Any listed refusal gets the generic message; otherwise the dialog shows the last
            // merged error.
            val firstAllowedException = errorMap.entries.firstOrNull { allowedMessages.contains(it.value.message) }
            if (firstAllowedException == null) {
                fragment.mainActivity()?.showErrorDialog(errorMap.values.last())
            } else {
                fragment.mainActivity()?.showErrorMessage("cannot_add_all_ingame_friends")
            }
            // Rows are kept only if their playerId has an error.
            fragment.applyFriends(friends.filter { errorMap.containsKey(it.playerId) })
        }
    }
}
