/*
 * Turns a friends fetch result into the rows the requests fragment shows. On success, the received
 * invites that are acquaintances are listed newest request first with dividers between them, or a
 * no-requests message row is shown when nothing was received. On failure, a single error row is
 * shown.
 */
package com.sellerex.id.ui.ingame.addfriends

import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Either
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.MessageRow
import com.sellerex.id.util.NormalizedError

internal class FriendRequestsResultHandler(private val fragment: IngameFriendRequestsFragment) : (Either<IdFriends, NormalizedError>?) -> Unit {

    override fun invoke(result: Either<IdFriends, NormalizedError>?) {
        fragment.setRows(when (result) {
            is Either.Left -> {
                if (result.value.receivedInvites.isNotEmpty()) {
                    FriendRequestListUtils.flatten(
                            result.value.receivedInvites.mapNotNull {
                                // Invites with any other relationship are dropped. A non-empty
                                // invite list can therefore still give an empty row list rather
                                // than the message row.
                                val relationship = it.relationship as? IdRelationshipStatus.Acquaintance ?: return@mapNotNull null
                                FriendRow(it, relationship)
                            }.sortedWith(FriendRequestComparator())
                    )
                } else {
                    listOf(MessageRow("ingame_friend_requests_no_new_requests"))
                }
            }
            is Either.Right -> listOf(ErrorRow(result.value))
            // No result yet: the progress bar shows.
            null -> null
        })
    }
}
