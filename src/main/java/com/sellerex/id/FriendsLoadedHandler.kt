/*
 * Delivers a freshly loaded friends list to the delegate, and ignores it when the captured account
 * token is stale.
 */
package com.sellerex.id

internal class FriendsLoadedHandler constructor(private val scidToken: String) : (List<IdFriend>) -> Unit {
    override fun invoke(friends: List<IdFriend>) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.friends(friends.toTypedArray())
        }
    }
}
