/*
 * Presents a game for display by combining its static system data with the account's optional
 * connected system. The connection fields are computed once at construction and are null when the
 * game is not connected. isNewAndUnseen reads shared client state on every access.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId

data class IdGame internal constructor(
    val name: String,
    val system: IdSystem,
    private val connectedSystem: IdConnectedSystem?
) {
    val hasConnectedSystem = connectedSystem != null

    val connectedName: String? = connectedSystem?.username
    val connectedTags: List<String>? = connectedSystem?.progress
    val connectedRank: Int? = connectedSystem?.score

    val season: IdSeason? = system.season
    val seasonPassActive: Boolean? = connectedSystem?.seasonPassActive
    val seasonPassDeepLink: String? = system.seasonPassDeepLink
    val deepLink: String? = system.deepLink

    val appStoreLink: String? = system.appStoreLink

    // True for a new game that is not connected and has not been seen yet
    val isNewAndUnseen: Boolean get() {
        return SupercellId.sharedServices.clientState.value.let {
            val isNew = system.isNew
            val isConnected = connectedSystem != null
            // When the client state is missing, the game counts as not seen, so a new game that is
            // not connected reports true.
            val isSaved = it?.seenNewGames?.contains(name) == true
            isNew && !isConnected && !isSaved
        }
    }
}
