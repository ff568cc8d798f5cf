package com.sellerex.id

/**
 * Container for a game ID that an account is connected to.
 *
 * @property systemName system name of the game
 */
data class IdConnectedGame(
    val systemName: String
)
