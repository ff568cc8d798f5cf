/*
 * Tells the delegate that friends failed to load, unless the captured token no longer matches the
 * current account.
 */
package com.sellerex.id

internal class FriendsFailedHandler constructor(private val scidToken: String) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.friendsFailed()
        }
    }
}
