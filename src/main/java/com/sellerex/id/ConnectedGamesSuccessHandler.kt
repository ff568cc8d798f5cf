/*
 * On a successful connected-games load, wraps each connected system in an IdConnectedGame and
 * passes the array to the delegate, only if the captured token still belongs to the current
 * account.
 */
package com.sellerex.id

import com.sellerex.id.model.IdInfo

internal class ConnectedGamesSuccessHandler constructor(private val scidToken: String) : (IdInfo) -> Unit {
    override fun invoke(info: IdInfo) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.connectedGames(info.connectedSystems.map { IdConnectedGame(it) }.toTypedArray())
        }
    }
}
