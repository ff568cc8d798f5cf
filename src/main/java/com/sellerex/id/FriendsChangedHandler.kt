package com.sellerex.id

internal class FriendsChangedHandler constructor(private val scidToken: String) : (List<IdFriend>) -> Unit {
    override fun invoke(p1: List<IdFriend>) {
        // Changes are ignored once the requesting account is no longer current.
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.friendsChanged(p1.toTypedArray())
        }
    }
}
