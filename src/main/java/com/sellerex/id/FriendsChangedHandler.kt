/*
 * Passes an updated friends list to the delegate as an array, and drops it if the account token
 * has changed since construction.
 */
package com.sellerex.id

internal class FriendsChangedHandler constructor(private val scidToken: String) : (List<IdFriend>) -> Unit {
    override fun invoke(friends: List<IdFriend>) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.friendsChanged(friends.toTypedArray())
        }
    }
}
