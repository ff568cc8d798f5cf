/*
 * Callback that hands each new row list straight to the fragment's updateRows.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.util.Row

internal class PassesUpdateListener(private val fragment: GameFragment) : (List<Row>) -> Unit {
    override fun invoke(result: List<Row>) {
        fragment.updateRows(result)
    }
}
