/*
 * Turns a friends result into friend-request rows for the fragment. Received invites whose
 * relationship is an Acquaintance become FriendRequestRow entries sorted with
 * FriendRequestRowComparator. Other invites are dropped, and errors pass through unchanged.
 */
package com.sellerex.id.ui.messages

import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendRequestRowsMapper(private val fragment: FriendsFragment) : Function1<Either<IdFriends, NormalizedError>?, Unit> {
	override fun invoke(data: Either<IdFriends, NormalizedError>?) {
		FriendsFragment.setFriendRequestsResult(fragment, when (data) {
			is Either.Left -> Either.Left(data.value.receivedInvites.mapNotNull {
						(it.relationship as? IdRelationshipStatus.Acquaintance)?.let { acq -> FriendRequestRow(it, acq) }
					}.sortedWith(FriendRequestRowComparator()))
			is Either.Right -> Either.Right(data.value)
			// A null result stays null instead of becoming an empty list.
			null -> null
		})
	}
}
