package com.sellerex.id.ui.publicprofile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem

/**
 * Order of a public profile's games: the game that shows the ID first, then by game id.
 */
internal object SystemOrder {
    val comparator: Comparator<IdConnectedSystem> =
        compareBy<IdConnectedSystem> { it.game != SupercellId.sharedServices.config.game }.thenBy { it.game }
}
