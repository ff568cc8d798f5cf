/*
 * Turns a click on the donate button into a DonateFragment back-stack entry for the game's system.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.ui.game.donate.DonateFragment
import com.sellerex.id.ui.mainActivity

internal class DonateClickListener(private val parent: DonateViewUpdater) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // If mainActivity() returns null, the click is ignored and nothing is pushed.
        parent.adapter.fragment.mainActivity()?.pushEntry(
            DonateFragment.BackStackEntry(
                parent.adapter.game.system
            )
        )
    }
}
