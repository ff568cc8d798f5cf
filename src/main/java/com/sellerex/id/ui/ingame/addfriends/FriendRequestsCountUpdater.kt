/*
 * Sets the received invite count on the friend requests badge of the add friends screen each time
 * it is given a friends result.
 */
package com.sellerex.id.ui.ingame.addfriends

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendRequestsCountUpdater(private val fragment: IngameAddFriendsFragment) : Function1<Either<IdFriends, NormalizedError>?, Unit> {

    override fun invoke(rowsResult: Either<IdFriends, NormalizedError>?) {
        val friends = rowsResult?.left
        // A null result and an error result both give 0, which hides the badge, though its text is
        // still set to "0".
        val inviteCount = friends?.receivedInvites?.size ?: 0

        fragment.view?.findViewById<TextView>(R.id.friend_requests_notification)?.let {
            it.visibility = if (inviteCount > 0) View.VISIBLE else View.GONE
            it.text = inviteCount.toString()
        }
    }
}
