/*
 * Dismiss callback that ignores the dialog and pops the main activity's back stack when
 * mainActivity() returns one.
 */
package com.sellerex.id.ui.game

import com.sellerex.id.ui.AnimatedDialogFragment
import com.sellerex.id.ui.mainActivity

internal class LeaveGameOnDismiss(private val fragment: GameFragment) :
    (AnimatedDialogFragment) -> Unit {
    override fun invoke(dialog: AnimatedDialogFragment) {
        fragment.mainActivity()?.popBackStack()
    }
}
