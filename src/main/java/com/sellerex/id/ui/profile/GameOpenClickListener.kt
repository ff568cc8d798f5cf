/*
 * On click, pushes a GameFragment back-stack entry for the fragment's profile and this game onto
 * the main activity.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.mainActivity

internal class GameOpenClickListener(private val parent: GamesAdapter, private val gameName: String) : View.OnClickListener {
    override fun onClick(view: View) {
        // Does nothing when mainActivity() returns null.
        parent.fragment.mainActivity()?.pushEntry(GameFragment.BackStackEntry(parent.fragment.profile, gameName))
    }
}
