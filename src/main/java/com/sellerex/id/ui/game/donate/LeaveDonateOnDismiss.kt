/*
 * When the dialog is dismissed, pops the back stack through the fragment's main activity, or does
 * nothing without one.
 */
package com.sellerex.id.ui.game.donate

import com.sellerex.id.ui.AnimatedDialogFragment
import com.sellerex.id.ui.mainActivity

internal class LeaveDonateOnDismiss(private val fragment: DonateFragment) : (AnimatedDialogFragment) -> Unit {

    override fun invoke(p1: AnimatedDialogFragment) {
        fragment.mainActivity()?.popBackStack()
    }
}
