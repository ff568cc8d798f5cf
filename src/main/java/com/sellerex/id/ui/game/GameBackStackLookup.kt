/*
 * Supplies the game name from the owner's GameFragment back-stack entry, or null when the lookup
 * returns null.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.ui.getBackStackEntry

internal class GameBackStackLookup(private val owner: GameFragment.GameHeadFragment) :
    () -> CharSequence? {
    override fun invoke(): CharSequence? {
        return owner.getBackStackEntry<GameFragment.BackStackEntry>()?.gameName
    }
}
