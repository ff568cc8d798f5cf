/*
 * Supplies the donate screen's game system on demand by reading it from the fragment's back-stack
 * entry, returning null when there is no entry.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.model.IdSystem
import com.sellerex.id.ui.getBackStackEntry

internal class BackStackSystemLookup(private val fragment: DonateFragment) : () -> IdSystem? {
    override fun invoke(): IdSystem? {
        val entry = fragment.getBackStackEntry<DonateFragment.BackStackEntry>()
        return entry?.system
    }
}
