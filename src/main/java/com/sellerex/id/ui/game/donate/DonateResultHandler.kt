/*
 * Forwards every friends result, success or failure, unchanged to the fragment's
 * onFriendsResultChanged.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.util.Either

internal class DonateResultHandler(private val fragment: DonateFragment) : (Either<*, *>) -> Unit {

    override fun invoke(result: Either<*, *>) {
        fragment.onFriendsResultChanged(result)
    }
}
