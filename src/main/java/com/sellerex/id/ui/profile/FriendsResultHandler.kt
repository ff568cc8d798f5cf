/*
 * Routes each friends result to the fragment. Left carries loaded data, Right carries a normalized
 * error, and null counts as loading.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendsResultHandler(private val fragment: FriendsFragment)
    : (Either<IdFriends, NormalizedError>?) -> Unit {

    override fun invoke(result: Either<IdFriends, NormalizedError>?) {
        when (result) {
            is Either.Left -> fragment.onFriendsLoaded(result.value)
            is Either.Right -> fragment.onFriendsFailed(result.value)
            else -> fragment.onFriendsLoading()
        }
    }

}
