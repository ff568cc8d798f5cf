/*
 * After a single add fails, this shows the error dialog and puts the row back after the fragment's
 * current FriendRow items; if items is null, only the dialog appears.
 */
package com.sellerex.id.ui.invitefriends.friends

import com.sellerex.id.ui.mainActivity

internal class AddFriendErrorHandler(
    private val item: FriendRow
) : (IngameFriendsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendsFragment, e: Exception) {
        fragment.mainActivity()?.showErrorDialog(e)
        fragment.items?.filterIsInstance<FriendRow>()?.plus(item)?.let { fragment.applyFriends(it) }
    }
}
