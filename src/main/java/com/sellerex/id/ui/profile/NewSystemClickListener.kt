/*
 * On click, pushes a GameFragment entry for the fragment's profile and this game, together with a
 * RevealVideoController built from the row's SweepImageView.
 */
package com.sellerex.id.ui.profile

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.game.RevealVideoController
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.view.SweepImageView

internal class NewSystemClickListener(private val parent: GamesAdapter, private val gameName: String, private val containerView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        val mainActivity: MainActivity? = parent.fragment.mainActivity()
        if (mainActivity != null) {
            // Without a profile the click does nothing, so no entry is pushed.
            val locatedProfile: IdProfile = parent.fragment.profile ?: return
            val backStackEntry: BackStack.Entry = GameFragment.BackStackEntry(
                locatedProfile,
                gameName)
            // Looked up in the row container rather than in the clicked view.
            val newSystemImageView: SweepImageView = containerView.findViewById(R.id.newSystemImageView)
            mainActivity.pushEntry(backStackEntry, RevealVideoController(mainActivity, gameName, newSystemImageView))
        }
    }
}
