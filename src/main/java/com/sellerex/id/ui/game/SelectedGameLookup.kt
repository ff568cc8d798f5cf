/*
 * Returns the profile's system entry whose name equals the fragment's game name, or null.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.model.IdGame

internal class SelectedGameLookup(private val fragment: GameFragment) : () -> IdGame? {
    override fun invoke(): IdGame? =
        fragment.profile?.systemEntries?.find { it.name == fragment.gameName }
}
