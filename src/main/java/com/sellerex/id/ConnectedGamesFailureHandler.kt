/*
 * Reports a connected-games load failure to the delegate, but only while the captured token still
 * matches the current account's token.
 */
package com.sellerex.id

internal class ConnectedGamesFailureHandler constructor(private val scidToken: String) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.connectedGamesFailed()
        }
    }
}
